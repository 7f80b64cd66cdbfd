/*
 * Shows a list of Container records read live from a Firebase Realtime Database node named by the
 * fragment's "table" argument, plus one in-house ad block. onCreate resolves the database
 * reference; onCreateView builds the RecyclerView over a fresh list and calls StartSyncing, which
 * signs in when no user is present and then calls SyncContainer. SyncContainer attaches a child
 * listener whose callbacks edit that shared list and rebuild the adapter through update_by_Sync.
 * The ad views, context and ads manager are static fields assigned in onCreate and onCreateView,
 * so loadMyAds and hideMyAdView work only after a view has been created. onDestroyView detaches
 * the listener and cancels any pending sign-in retry.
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

public class InternationalFragment extends Fragment {
    private static String TAG = "Syncing";
    /**
     * Bundle key under which getInstance stores the table name and onCreate reads it back.
     */
    private static String ARG_PAGE = "table";
    /**
     * Points at the database node named by table; set in onCreate, so SyncContainer and
     * onDestroyView need onCreate to have run.
     */
    public DatabaseReference ContainerRef;
    /**
     * Handle returned by addChildEventListener, kept so onDestroyView can detach exactly that
     * listener; null until SyncContainer first runs.
     */
    private ChildEventListener containerListener;
    /**
     * Bound to the main looper so a sign-in retry runs on the UI thread; one handler lets
     * onDestroyView cancel every pending retry at once.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    public FirebaseDatabase firebaseDatabase;
    public String table;
    private CircleProgressBar mPrgLoading;
    /**
     * The single list shared by the adapter and all listener callbacks, with entries matched by
     * containerID, which is the database child key.
     */
    private List<Container> myContainersList;
    private ContainerListAdapater myAdapter;
    private RecyclerView recyclerView;
    /**
     * The ad fields below are static, so every instance shares them and the most recent
     * onCreateView overwrites them.
     */
    public static MyAdsManager myAdsManager;
    public static Context myContext;
    private FirebaseAuth myAuth;
    public static LinearLayout adsLinearLayout;
    public static ImageView iv_ads;
    public static TextView ads_title;
    public static TextView ads_description;
    public static TextView btn_install;
    /**
     * Created in onCreateView as MATCH_PARENT wide and WRAP_CONTENT high; hideMyAdView sets its
     * height to 0.
     */
    public static LinearLayout.LayoutParams layoutParams;

    /**
     * Passes the table name through the arguments Bundle rather than a constructor, so the value
     * survives the framework recreating the fragment with its no-argument constructor.
     */
    public static InternationalFragment getInstance(String table) {
        InternationalFragment f = new InternationalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, table);
        f.setArguments(args);
        return f;
    }

    /**
     * Collapses the ad block to zero height by writing 0 into the shared params and reapplying
     * them; both fields stay null until onCreateView assigns them.
     */
    public static void hideMyAdView() {
        layoutParams.height = 0;
        adsLinearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Requests an ad for the unit named by my_ad_unit_1 and, in the callback, fills the static ad
     * views or hides the block.
     */
    public static void loadMyAds() {
        myAdsManager.getAds(new MyAds.MyAdsListener() {
            @Override
            public void onAdLoaded(final MyAds ads) {
                // Only an ad with a non-null, non-empty title is shown; anything else falls
                // through to the hiding branch.
                if (ads.getTitle()!=null && !ads.getTitle().equals("")) {
                    ads_description.setSelected(true);
                    ads_title.setText(ads.getTitle());
                    ads_description.setText(ads.getDescription());
                    // With no gallery the image view is left as it was and no thumbnail is
                    // requested.
                    if (ads.getGallery() != null) {
                        // Load the ad thumbnail
                        Glide.with(myContext).load(ads.getGallery().getThumbnail_url()).into(iv_ads);
                    }
                    // Type "0" is an install ad, "1" opens a web page and "2" shows no button
                    // text. Any other type, or none, leaves the block hidden.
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

                    // Set on the whole block, replacing any earlier listener, and capturing this
                    // ad so the click acts on the ad that was shown.
                    adsLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            /*
                             * log ad click, irrespective of what type of ad it is.
                             */
                            myAdsManager.logAdClick(ads.getId(), myContext.getString(R.string.my_ad_unit_1));
                        // A null type still logs the click above but takes no further action; type
                        // "2" also does nothing beyond the logged click.
                        if(ads.getType()!=null) {
                            if (ads.getType().equals("0")) {
                                Utils.installApp(myContext, ads.getLink_url());
                            }
                            if (ads.getType().equals("1")) {
                                // myContext is the hosting activity taken in onCreate, and
                                // MyWebView receives the ad's link under "url" and its title under
                                // "title".
                                Intent i = new Intent((Activity) myContext, MyWebView.class);
                                Bundle b = new Bundle();
                                b.putString("url", ads.getLink_url());
                                b.putString("title", ads.getTitle());
                                i.putExtras(b);
                                myContext.startActivity(i);
                            }
                            if (ads.getType().equals("2")) {
                            }
                        }
                        }
                    });
                } else {
                    // An empty or missing title both hides the block and sets its height to zero.
                    Log.i("AdTest", "In Else");
                    adsLinearLayout.setVisibility(View.GONE);
                    hideMyAdView();
                }
            }

            @Override
            public void onFailed(String message) {
                // A failed request hides the block the same way as an ad without a title.
                adsLinearLayout.setVisibility(View.GONE);
                hideMyAdView();
                Log.i("MyAdsTest:", "On Failed ");
            }
        }, myContext.getString(R.string.my_ad_unit_1));
    }

    /**
     * Attaches the listener at once when a FirebaseAuth user already exists; otherwise it signs in
     * with the email and password from string resources and attaches only on success.
     */
    public void StartSyncing() {
        myAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = myAuth.getCurrentUser();

        if (currentUser != null) {
            SyncContainer();
            Log.d(TAG, "Already Signed in User:" + currentUser.getUid());
        } else {
            Log.d(TAG, "Trying to Sign in Again");
            myAuth.signInWithEmailAndPassword(getString(R.string.sync_email_international), getString(R.string.sync_password_international)).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        SyncContainer();
                        Log.d(TAG, "Successfully Signed in: " + task.getResult().getUser().getUid());

                    } else {
                        // Retry the sign-in after a pause, while the view is there
                        if (getView() != null) {
                            // Each failure schedules another full StartSyncing after 5000 ms, so
                            // retries repeat every five seconds until a sign-in succeeds or the
                            // view goes away.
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
     * Every call adds a new listener and overwrites containerListener; the database first delivers
     * onChildAdded for each existing child, then reports later changes.
     */
    public void SyncContainer() {

        // The listener stays attached to the table reference until the view is destroyed, so every
        // later change is applied to the list.
        containerListener = ContainerRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Any exception while mapping or adding a child is caught, so a malformed child
                // is skipped with only a log entry.
                try {
                    // getValue returns null for a snapshot with no data, and the setContainerID
                    // call then throws into the catch below.
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    // The ID comes from the child key so the change and removal callbacks can find
                    // the same entry.
                    myContainer.setContainerID("" + dataSnapshot.getKey());
                    // Any entry already holding this ID is removed first, so a re-delivered child
                    // replaces its old entry instead of appearing twice.
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(myContainer.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }
                    // Children without a title or image URL are only logged and never listed.
                    if (myContainer.getTitle() == null || myContainer.getImageURL() == null) {
                        Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());

                    } else {
                        myContainersList.add(myContainer);
                        Log.d(TAG, "Container: Added: " + dataSnapshot.getChildren());
                        // The first valid child hides the progress bar and shows MainActivity's
                        // static banner; later adds set the same states again.
                        mPrgLoading.setVisibility(View.GONE);
                        MainActivity.mAdViewBanner.setVisibility(View.VISIBLE);
                        update_by_Sync();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // As on add, a child that does not map to Container is ignored.
                try {
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    myContainer.setContainerID(dataSnapshot.getKey());
                    // A child that has lost its title or image URL is dropped, as on add.
                    if (myContainer.getTitle() == null || myContainer.getImageURL() == null) {
                        // Reuses the removal path so an entry that lost a required field leaves
                        // the list.
                        onChildRemoved(dataSnapshot);
                        return;
                    }
                    // Changes are applied in place to an entry already in the list; a changed
                    // child that was not listed, such as one that had no title or image URL
                    // before, is added as a new one.
                    boolean listed = false;
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(myContainer.getContainerID())) {
                            listed = true;
                            myContainersList.get(i).setTitle(myContainer.getTitle());
                            myContainersList.get(i).setDescription(myContainer.getDescription());
                            myContainersList.get(i).setTitle(myContainer.getTitle());
                            myContainersList.get(i).setImageURL(myContainer.getImageURL());
                            myContainersList.get(i).setType(myContainer.getType());
                        }
                    }
                    if (!listed) {
                        onChildAdded(dataSnapshot, s);
                        return;
                    }

                    // The adapter is rebuilt once, after the matching entries have been updated.
                    update_by_Sync();
                    Log.d(TAG, "Container Updated:-> " + myContainer.getContainerID());
                } catch (Exception e) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            // Maps the removed child from its last data and drops each listed entry whose ID
            // equals its key before rebuilding the adapter.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Container:-> " + dataSnapshot.getKey());
                // A child that does not map to Container was never listed, so it is ignored.
                try {
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    myContainer.setContainerID(dataSnapshot.getKey());
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(myContainer.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }
                    update_by_Sync();
                    Log.d(TAG, "Container Removed:-> " + myContainer.getContainerID());
                } catch (Exception e) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            // Moves are only logged, so the list keeps insertion order rather than database order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "Album:-> " + dataSnapshot.getKey());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation is only logged; the list keeps what it already holds.
                Log.d(TAG, "Album:-> " + databaseError.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment was created with arguments, as
        // getInstance does.
        table = getArguments().getString(ARG_PAGE);
        firebaseDatabase = FirebaseDatabase.getInstance();
        ContainerRef = firebaseDatabase.getReference(table);

        // Overwrites the static context with the hosting activity each time a fragment is created.
        myContext = getActivity();

        // Going offline only shows a dialog; syncing still starts in onCreateView.
        if (!Utils.isNetworkAvailable(myContext)) {

            Utils.showDialog(getString(R.string.no_connection_found), myContext);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_main, container, false);
        mPrgLoading = view.findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);
        mPrgLoading.setVisibility(View.VISIBLE);
        // A fresh list per view, so after view recreation the reattached listener refills it from
        // the initial onChildAdded events.
        myContainersList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.my_recycler_view);
        myAdapter = new ContainerListAdapater(myContext, myContainersList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(myContext);
        recyclerView.setLayoutManager(mLayoutManager);
        // One column, with a spacing of 1 dp converted to pixels for this context.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, Utils.dpToPx(1, myContext), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(myAdapter);
        // Started before the ad views are looked up; the list callbacks never touch the ad fields.
        StartSyncing();

        ViewCompat.setNestedScrollingEnabled(recyclerView, false);


        iv_ads = view.findViewById(R.id.iv_ads);
        ads_title = view.findViewById(R.id.tv_ads_title);
        ads_description = view.findViewById(R.id.tv_ads_description);
        btn_install = view.findViewById(R.id.btn_ads_install);
        adsLinearLayout = view.findViewById(R.id.layout_my_ads);
        // The block starts hidden and becomes visible only when loadMyAds gets an ad of type "0",
        // "1" or "2".
        adsLinearLayout.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myAdsManager = new MyAdsManager(myContext);
        // Called last, after every static ad field it uses has been assigned.
        loadMyAds();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener and a pending sign-in retry belong to this view. onCreateView starts
        // syncing again.
        retryHandler.removeCallbacksAndMessages(null);
        if (containerListener != null) {
            // Removed from the same reference it was added to in SyncContainer.
            ContainerRef.removeEventListener(containerListener);
        }
    }

    /**
     * Builds a new adapter over the same list and sets it, so the RecyclerView redraws the whole
     * list after every change instead of per-item updates.
     */
    public void update_by_Sync() {
        myAdapter = new ContainerListAdapater(myContext, myContainersList);
        recyclerView.setAdapter(myAdapter);
    }
}
