/*
 * Shows a list of Container entries read from the Firebase Realtime Database path passed as the
 * "table" argument, with one custom ad row above or beside it. onCreate resolves the database
 * reference and the shared context, and onCreateView builds the list, adapter and ad views.
 * StartSyncing then signs in if needed and attaches a child listener whose callbacks edit
 * myContainersList and rebuild the adapter through update_by_Sync. The ad views and manager sit in
 * static fields so the static loadMyAds and hideMyAdView can reach them, which is why they must be
 * bound before loadMyAds runs. onDestroyView detaches the listener and cancels any pending sign-in
 * retry.
 */
package com.caldador.hillsongworshipvideos.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.caldador.hillsongworshipvideos.Activities.MainActivity;
import com.caldador.hillsongworshipvideos.Activities.MyWebView;
import com.caldador.hillsongworshipvideos.Adapters.ContainerListAdapater;
import com.caldador.hillsongworshipvideos.Adapters.GridSpacingItemDecoration;
import com.caldador.hillsongworshipvideos.Managers.MyAdsManager;
import com.caldador.hillsongworshipvideos.Models.Container;
import com.caldador.hillsongworshipvideos.Models.MyAds;
import com.caldador.hillsongworshipvideos.R;
import com.caldador.hillsongworshipvideos.Resource.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoviesPage extends Fragment {
    /**
     * Log tag shared by every sign-in and sync message below.
     */
    private static String TAG = "Syncing";
    private static String ARG_PAGE = "table";
    public String table;
    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference ContainerRef;
    /**
     * Kept so onDestroyView can detach the listener; it stays null until SyncContainer runs.
     */
    private ChildEventListener containerListener;
    /**
     * Bound to the main looper, so a delayed retry of StartSyncing runs on the UI thread; its
     * queue is cleared in onDestroyView.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate to the hosting activity; being static, it holds the activity of whichever
     * page ran onCreate last, and the ad click handler casts it to Activity.
     */
    public static Context myContext;
    public static ImageView iv_ads;
    public static TextView ads_title;
    public static TextView ads_description;
    public static TextView btn_install;
    public static LinearLayout adsLinearLayout;
    /**
     * Replaced in onCreateView with a match-parent width and wrap-content height; hideMyAdView
     * zeroes its height and applies it to the ad row.
     */
    public static LinearLayout.LayoutParams layoutParams;
    public static MyAdsManager myAdsManager;
    /**
     * Builds the page with the database path stored under the "table" argument, which onCreate
     * reads back.
     */
    public static MoviesPage getInstance(String table){
        MoviesPage fragment = new MoviesPage();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, table);
        fragment.setArguments(args);
        return fragment;
    }
    private FirebaseAuth myAuth;
    private CircleProgressBar mPrgLoading;
    private List<Container> myContainersList;
    private ContainerListAdapater myAdapter;

    private RecyclerView recyclerView;

    /**
     * Collapses the ad row to zero height on top of hiding it; needs onCreateView to have run,
     * since both static fields are null before that.
     */
    public static void hideMyAdView() {
        layoutParams.height = 0;
        adsLinearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Asks the manager for an ad on unit my_ad_unit_1; a loaded ad with a non-empty title fills
     * the row and its click handler, while an empty title or a failure hides the row and collapses
     * it.
     */
    public static void loadMyAds() {
        myAdsManager.getAds(new MyAds.MyAdsListener() {
            @Override
            public void onAdLoaded(final MyAds ads) {
                if (ads.getTitle() != null && !ads.getTitle().equals("")) {
                    ads_description.setSelected(true);
                    ads_title.setText(ads.getTitle());
                    ads_description.setText(ads.getDescription());
                    // With no gallery the image view is left as it was and only the texts change.
                    if (ads.getGallery() != null) {
                        Glide.with(myContext).load(ads.getGallery().getThumbnail_url()).into(iv_ads);
                    }
                    // Type "0" is an install ad, "1" opens a web page and "2" has no button text;
                    // the row becomes visible only for these three values, and any other type,
                    // or none, leaves it hidden.
                    if ("0".equals(ads.getType())) {
                        btn_install.setText(myContext.getString(R.string.install_now));
                        adsLinearLayout.setVisibility(View.VISIBLE);
                    } else if ("1".equals(ads.getType())) {
                        btn_install.setText(myContext.getString(R.string.open_now));
                        adsLinearLayout.setVisibility(View.VISIBLE);
                    } else if ("2".equals(ads.getType())) {
                        btn_install.setText("");
                        adsLinearLayout.setVisibility(View.VISIBLE);
                    }
                    // Every click is logged with the ad id and unit before the type decides what
                    // happens; type "2" is logged and nothing else is done.
                    adsLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myAdsManager.logAdClick(ads.getId(), myContext.getString(R.string.my_ad_unit_1));
                            if (ads.getType() != null) {
                                if (ads.getType().equals("0")) {
                                    Utils.installApp(myContext, ads.getLink_url());
                                }
                                if (ads.getType().equals("1")) {
                                    // The cast needs myContext to be an Activity, which holds
                                    // because onCreate sets it from getActivity.
                                    Intent intent = new Intent((Activity) myContext, MyWebView.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", ads.getLink_url());
                                    bundle.putString("title", ads.getTitle());
                                    intent.putExtras(bundle);
                                    myContext.startActivity(intent);
                                }
                                if (ads.getType().equals("2")) {
                                }
                            }
                        }
                    });
                } else {
                    Log.i("AdTest", "In Else");
                    adsLinearLayout.setVisibility(View.GONE);
                    hideMyAdView();
                }
            }

            @Override
            public void onFailed(String cause) {
                adsLinearLayout.setVisibility(View.GONE);
                hideMyAdView();
                Log.i("MyAdsTest:", "On Failed ");
            }
        }, myContext.getString(R.string.my_ad_unit_1));
    }

    /**
     * Loads the list only once a Firebase user exists, signing in first when there is none. After
     * a failed sign-in this calls itself again 5 seconds after the completion callback, so it
     * keeps retrying until it succeeds or the view is destroyed.
     */
    public void StartSyncing() {
        myAuth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = myAuth.getCurrentUser();

        if (currentUser != null) {
            SyncContainer();
            // User is signed in
            Log.d(TAG, "Already Signed in User:" + currentUser.getUid());
        } else {
            // No user is signed in
            Log.d(TAG, "Trying to Sign in Again");
            // Credentials come from string resources; the outcome arrives asynchronously in
            // onComplete.
            myAuth.signInWithEmailAndPassword(getString(R.string.sync_email_movies), getString(R.string.sync_password_movies)).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        SyncContainer();
                        Log.d(TAG, "Successfully Signed in: " + task.getResult().getUser().getUid());
                    } else {
                        // A retry is scheduled only while the view exists, so after onDestroyView
                        // the loop stops; for example a failure at time t calls StartSyncing again
                        // at t plus 5 seconds, which first re-checks the current user.
                        if (getView() != null) {
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    StartSyncing();
                                }
                            }, 5000);
                        }
                        Log.d(TAG, "Sign in Failed : " + task.getException());
                    }
                }
            });
        }
    }

    /**
     * Attaches a child listener to ContainerRef; Firebase first delivers onChildAdded for each
     * existing child and then reports later additions, changes and removals, and its callbacks run
     * on the main thread.
     */
    public void SyncContainer() {
        containerListener = ContainerRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Any exception here, such as a child that cannot be mapped to Container, is
                // caught and logged, so that child is skipped.
                try {
                    Container container = dataSnapshot.getValue(Container.class);
                    // The database key becomes the ID, which is the only value the add, change and
                    // remove callbacks match on.
                    container.setContainerID("" + dataSnapshot.getKey());
                    // Dropping any entry with the same key before adding makes a re-delivered
                    // child replace its old entry rather than appear twice.
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(container.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }
                    // Only children with both a title and an image URL are shown; new entries go
                    // to the end, so the list follows arrival order.
                    if (container.getTitle() != null && container.getImageURL() != null) {
                        myContainersList.add(container);
                        Log.d(TAG, "Container: Added: " + dataSnapshot.getChildren());

                        // The spinner goes away on the first valid child; if no child is ever
                        // valid it stays visible.
                        mPrgLoading.setVisibility(View.GONE);

                        // Shows the banner in the hosting MainActivity through its static field,
                        // once the list has content.
                        MainActivity.mAdViewBanner.setVisibility(View.VISIBLE);
                        update_by_Sync();
                    } else {
                        Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Only the fields copied below are updated; the entry keeps its position in the
                // list. As on add, a child that does not map to Container is ignored.
                try {
                    Container myAlbum1 = dataSnapshot.getValue(Container.class);
                    myAlbum1.setContainerID(dataSnapshot.getKey());
                    // A child that has lost its title or image URL is dropped, as on add.
                    if (myAlbum1.getTitle() == null || myAlbum1.getImageURL() == null) {
                        onChildRemoved(dataSnapshot);
                        return;
                    }

                    boolean listed = false;
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(myAlbum1.getContainerID())) {
                            listed = true;
                            // Title, description, image URL and type are copied; any other field
                            // of the listed entry keeps its old value.
                            myContainersList.get(i).setTitle(myAlbum1.getTitle());
                            myContainersList.get(i).setDescription(myAlbum1.getDescription());
                            myContainersList.get(i).setTitle(myAlbum1.getTitle());
                            myContainersList.get(i).setImageURL(myAlbum1.getImageURL());
                            myContainersList.get(i).setType(myAlbum1.getType());
                        }
                    }
                    // A child that was not listed, such as one that had no title or image URL
                    // before, is added as a new one.
                    if (!listed) {
                        // Re-enters onChildAdded with the same snapshot, so the title and image
                        // URL checks apply again there.
                        onChildAdded(dataSnapshot, s);
                        return;
                    }
                    update_by_Sync();
                    Log.d(TAG, "Container Updated:-> " + myAlbum1.getContainerID());
                } catch (Exception e) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Container:-> " + dataSnapshot.getKey());
                // Matching goes by key alone, so the snapshot's other values do not affect which
                // entry is removed. A child that does not map to Container was never listed, so it
                // is ignored.
                try {
                    Container myAlbum1 = dataSnapshot.getValue(Container.class);
                    myAlbum1.setContainerID(dataSnapshot.getKey());
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(myAlbum1.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }
                    // Runs even when no entry matched the key, rebuilding the list unchanged.
                    update_by_Sync();
                    Log.d(TAG, "Container Removed:-> " + myAlbum1.getContainerID());
                } catch (Exception e) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // Moves are only logged; the list keeps its arrival order rather than the database
                // order.
                Log.d(TAG, "Album:-> " + dataSnapshot.getKey());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logged; once a listener is cancelled Firebase sends it no more events, so
                // the list stays as it last was.
                Log.d(TAG, "Album:-> " + databaseError.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by getInstance; a page created without them has no table to read.
        table = getArguments().getString(ARG_PAGE);
        firebaseDatabase = FirebaseDatabase.getInstance();
        ContainerRef = firebaseDatabase.getReference(table);
        myContext = getActivity();
        // The no-connection dialog is informational only; the page still goes on to sign in and
        // sync.
        if (!Utils.isNetworkAvailable(myContext)) {
            Utils.showDialog(getString(R.string.no_connection_found), myContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_main, container, false);

        mPrgLoading = (CircleProgressBar) rootView.findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);
        mPrgLoading.setVisibility(View.VISIBLE);
        // A fresh list for each view, shared by reference with the adapter and edited in place by
        // the sync callbacks.
        myContainersList = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        myAdapter = new ContainerListAdapater(myContext, myContainersList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(myContext);
        recyclerView.setLayoutManager(layoutManager);
        // One column with 1 dp spacing between rows.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, Utils.dpToPx(1, myContext), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(myAdapter);

        // Called after the adapter is attached because sync callbacks call update_by_Sync, which
        // uses recyclerView.
        StartSyncing();
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Custom Ads Loading
        iv_ads = (ImageView) rootView.findViewById(R.id.iv_ads);
        ads_title = (TextView) rootView.findViewById(R.id.tv_ads_title);
        ads_description = (TextView) rootView.findViewById(R.id.tv_ads_description);
        btn_install = (TextView) rootView.findViewById(R.id.btn_ads_install);
        adsLinearLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_ads);
        // Hidden until loadMyAds receives an ad of type "0", "1" or "2".
        adsLinearLayout.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        myAdsManager = new MyAdsManager(myContext);
        // Must come after every static ad view and the manager are assigned, since the static
        // callbacks use them directly.
        loadMyAds();

        return rootView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener and a pending sign-in retry belong to this view. onCreateView starts
        // syncing again.
        retryHandler.removeCallbacksAndMessages(null);
        // Null when syncing never reached SyncContainer, for example while sign-in kept failing.
        if (containerListener != null) {
            ContainerRef.removeEventListener(containerListener);
        }
    }

    /**
     * Wraps the same list in a new adapter and attaches it, so every row is rebound on each sync
     * event; requires onCreateView to have set recyclerView.
     */
    public void update_by_Sync()
    {
        myAdapter = new ContainerListAdapater(myContext, myContainersList);
        recyclerView.setAdapter(myAdapter);
    }
}
