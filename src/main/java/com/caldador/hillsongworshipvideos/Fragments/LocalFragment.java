/*
 * Shows a live list of Container records from the Firebase Realtime Database node named in the
 * fragment's arguments, with an ad panel beside it. onCreate resolves the database reference from
 * that name. onCreateView builds the list and ad views, then starts sign-in and the ad request.
 * Once a user is signed in, a child listener keeps an in-memory list in step with the node's
 * children, and each change rebuilds the adapter over that list. The ad views and the ad manager
 * live in static fields, so loadMyAds and hideMyAdView act on whichever view was created last.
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

public class LocalFragment extends Fragment {

    /**
     * Holds at most one entry per container ID, for children that have both a title and an image
     * URL. It is created anew in each onCreateView and passed to every adapter built over it.
     */
    private List<Container> myContainersList;
    private RecyclerView recyclerView;
    private static String TAG = "Syncing";
    private ContainerListAdapater myAdapter;
private CircleProgressBar mPrgLoading;
    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference ContainerRef;
    /**
     * Kept so onDestroyView can detach it from ContainerRef; it stays null until SyncContainer has
     * run.
     */
    private ChildEventListener containerListener;
    /**
     * Bound to the main looper so retry runnables run on the UI thread, and onDestroyView can
     * cancel them all at once.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Bundle key under which getInstance stores the database node name, which onCreate reads back.
     */
    private static String ARG_PAGE = "table";
    private FirebaseAuth myAuth;
    public String table;

    /**
     * Set in onCreate and read by the static ad methods and the click handler; each new fragment
     * overwrites it.
     */
    public static Context myContext;
    /**
     * These are assigned in onCreateView, so loadMyAds and hideMyAdView need a view to have been
     * created before they are called.
     */
    public static LinearLayout adsLinearLayout;
    public static TextView ads_title, ads_description, btn_install;
    public static ImageView iv_ads;
    public static LinearLayout.LayoutParams layoutParams;
    public static MyAdsManager myAdsManager;

    /**
     * The node name travels in the arguments bundle rather than a constructor. This lets onCreate
     * read it, and it also survives when the system re-creates the fragment.
     */
    public static LocalFragment getInstance(String page) {

        LocalFragment fragment = new LocalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Collapses the panel by giving the shared params a height of 0. onCreateView builds fresh
     * WRAP_CONTENT params, so each new view starts uncollapsed.
     */
    public static void hideMyAdView() {
        layoutParams.height = 0;
        adsLinearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Requests one ad for the unit named by my_ad_unit_1 and fills the static ad views from the
     * result. A failed request, or an ad with a null or empty title, hides and collapses the
     * panel.
     */
    public static void loadMyAds() {
        myAdsManager.getAds(new MyAds.MyAdsListener() {
            @Override
            public void onAdLoaded(final MyAds ads) {
                if (ads.getTitle() != null && !ads.getTitle().equals("")) {
                    ads_description.setSelected(true);
                    ads_title.setText(ads.getTitle());
                    ads_description.setText(ads.getDescription());

                    // The thumbnail is loaded only when the ad has a gallery; otherwise iv_ads is
                    // left untouched.
                    if (ads.getGallery() != null) {
                        Glide.with(myContext)
                                .load(ads.getGallery().getThumbnail_url())
                                .into(iv_ads);
                    }

                    // Type "0" shows an install button, "1" an open button and "2" no button text.
                    // Any other type, or none, leaves the ad area hidden.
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

                    // Each click logs an ad click for the same unit, then acts by type. Type "0"
                    // passes the link URL to Utils.installApp. Type "1" opens MyWebView with the
                    // link under "url" and the ad title under "title". Type "2" does nothing
                    // further.
                    adsLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myAdsManager.logAdClick(ads.getId(), myContext.getString(R.string.my_ad_unit_1));
                            if (ads.getType() != null) {
                                if (ads.getType().equals("0")) {
                                    Utils.installApp(myContext, ads.getLink_url());
                                }
                                if (ads.getType().equals("1")) {
                                    // The cast relies on myContext coming from getActivity in
                                    // onCreate.
                                    Intent mintent = new Intent((Activity) myContext, MyWebView.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("url", ads.getLink_url());
                                    extras.putString("title", ads.getTitle());
                                    mintent.putExtras(extras);
                                    myContext.startActivity(mintent);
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
            public void onFailed(String message) {
                // A failed request is handled like an ad with no title: the panel is hidden and
                // collapsed.
                adsLinearLayout.setVisibility(View.GONE);
                hideMyAdView();
                Log.i("MyAdsTest:", "On Failed ");
            }
        }, myContext.getString(R.string.my_ad_unit_1));
    }

    /**
     * Sync starts at once if a user is already signed in. Otherwise it signs in first, and on
     * every failure it calls itself again after a pause, so sign-in repeats until it succeeds or
     * the view is destroyed.
     */
    public void StartSyncing() {
        // Sign-in state is read fresh on each attempt, so a retry that finds a user already signed
        // in goes straight to sync.
        myAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = myAuth.getCurrentUser();
        if (currentUser != null) {
            SyncContainer();
            Log.d(TAG, "Already Signed in User:" + currentUser.getUid());

        } else {
            Log.d(TAG, "Trying to Sign in Again");
            // Completion arrives asynchronously; on this path, SyncContainer is only reached
            // through a successful sign-in.
            myAuth.signInWithEmailAndPassword(getString(R.string.sync_email_local), getString(R.string.sync_password_local))
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                SyncContainer();
                                Log.d(TAG, "Successfully Signed in: " + task.getResult().getUser().getUid());
                            } else {
                                // A retry is scheduled only while the view exists, five seconds
                                // after each failure. onDestroyView clears retryHandler, which
                                // drops any retry still pending.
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

    public void SyncContainer() {
        // The listener reference is kept for onDestroyView. The SDK first delivers onChildAdded
        // for each existing child, then reports changes as they happen. Each callback edits
        // myContainersList in place, then rebuilds the adapter.
        containerListener = ContainerRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    // Any exception while reading or adding a child is caught and logged here, so one
                    // bad child does not stop the others from loading.
                    Container container = dataSnapshot.getValue(Container.class);
                    // The database key becomes the container ID. The callbacks below match list
                    // entries by this ID only.
                    container.setContainerID("" + dataSnapshot.getKey());

                    // An entry with the same ID is removed first, so a child delivered again is
                    // replaced rather than listed twice.
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(container.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }
                    //Populating the List only when the Container Object is qualified
                    if (container.getTitle() != null && container.getImageURL() != null) {
                        myContainersList.add(container);

                        Log.d(TAG, "Container: Added: " + dataSnapshot.getChildren());

                        // Updating This Containers List
                        mPrgLoading.setVisibility(View.GONE);
                        // The first qualifying child hides the loading spinner and shows the
                        // banner view held statically on MainActivity. While no child qualifies,
                        // the spinner stays visible.
                        MainActivity.mAdViewBanner.setVisibility(View.VISIBLE);
                        // The adapter is rebuilt once per added child, so an initial load of 20
                        // qualifying children creates 20 adapters.
                        update_by_Sync();
                    } else {
                        Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                    }
                } catch (Exception ex) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // As on add, a child that does not map to Container is ignored.
                try {
                    Container container = dataSnapshot.getValue(Container.class);
                    container.setContainerID(dataSnapshot.getKey());
                    // A child that has lost its title or image URL is dropped, as on add.
                    if (container.getTitle() == null || container.getImageURL() == null) {
                        // Removal matches by ID only, so the earlier complete entry is dropped
                        // even though this snapshot is incomplete.
                        onChildRemoved(dataSnapshot);
                        return;
                    }

                    // Matching entries are updated in place, so the item keeps its position in the
                    // list. A child that was not listed, such as one that had no title or image URL
                    // before, is added as a new one.
                    boolean listed = false;
                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(container.getContainerID())) {
                            listed = true;
                            myContainersList.get(i).setTitle(container.getTitle());
                            myContainersList.get(i).setDescription(container.getDescription());
                            myContainersList.get(i).setTitle(container.getTitle());
                            myContainersList.get(i).setImageURL(container.getImageURL());
                            myContainersList.get(i).setType(container.getType());
                        }
                    }
                    if (!listed) {
                        // Delegating to onChildAdded reuses its checks and spinner handling.
                        // Returning skips the rebuild below, because onChildAdded has already
                        // called update_by_Sync.
                        onChildAdded(dataSnapshot, s);
                        return;
                    }

                    update_by_Sync();
                    Log.d(TAG, "Container Updated:-> " + container.getContainerID());
                } catch (Exception ex) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Container:-> " + dataSnapshot.getKey());
                // A child that does not map to Container was never listed, so it is ignored.
                try {
                    Container container = dataSnapshot.getValue(Container.class);
                    container.setContainerID(dataSnapshot.getKey());

                    for (int i = 0; i < myContainersList.size(); i++) {
                        if (myContainersList.get(i).getContainerID().equals(container.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }
                    // The adapter is rebuilt even when no entry matched, for example when the
                    // removed child never qualified.
                    update_by_Sync();
                    Log.d(TAG, "Container Removed:-> " + container.getContainerID());
                } catch (Exception ex) {
                    Log.i(TAG, "Invalid Format: " + dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // Moves are only logged. List order follows when each child was first added, and
                // changes keep an entry's position.
                Log.d(TAG, "Album:-> " + dataSnapshot.getKey());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener, for example one denied read access, is only logged; the
                // spinner is left showing.
                Log.d(TAG, "Album:-> " + databaseError.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was built through getInstance. Without arguments,
        // getArguments returns null and this line throws.
        table = getArguments().getString(ARG_PAGE);
        firebaseDatabase = FirebaseDatabase.getInstance();
        // The node name from the arguments decides which database node this fragment lists.
        ContainerRef = firebaseDatabase.getReference(table);

        // Stored statically, so it is shared with the static ad methods and with every adapter
        // this fragment creates.
        myContext = getActivity();

        // A missing connection only shows a dialog; view creation still goes ahead and sign-in is
        // still attempted.
        if (!Utils.isNetworkAvailable(myContext)) {
            Utils.showDialog(getString(R.string.no_connection_found), myContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_main, container, false);

        // Loading Progress Bar for showing Syncing Process
        mPrgLoading = (CircleProgressBar) view.findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);
        mPrgLoading.setVisibility(View.VISIBLE);

        //Setting up the Containers Adapter with the Recyclerview
        myContainersList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // The adapter gets the same list object that the sync callbacks edit.
        myAdapter = new ContainerListAdapater(myContext, myContainersList);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(myContext);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, Utils.dpToPx(1, myContext), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Layout manager and adapter are set before syncing starts below, because sync callbacks
        // call update_by_Sync, which uses recyclerView.
        recyclerView.setAdapter(myAdapter);

        //Attempting the Sync
        StartSyncing();

        //Disabling nested scrolling
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        //My ads config
        iv_ads = (ImageView) view.findViewById(R.id.iv_ads);
        ads_title = (TextView) view.findViewById(R.id.tv_ads_title);
        ads_description = (TextView) view.findViewById(R.id.tv_ads_description);
        btn_install = (TextView) view.findViewById(R.id.btn_ads_install);
        adsLinearLayout = (LinearLayout) view.findViewById(R.id.layout_my_ads);
        // The panel stays hidden until loadMyAds receives an ad with a title and a type of "0",
        // "1" or "2".
        adsLinearLayout.setVisibility(View.GONE);
        // Fresh WRAP_CONTENT params; hideMyAdView later sets their height to 0 to collapse the
        // panel.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myAdsManager = new MyAdsManager(myContext);
        // Runs last, because loadMyAds and its callbacks use every static ad view and the manager
        // assigned above.
        loadMyAds();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener and a pending sign-in retry belong to this view. onCreateView starts
        // syncing again.
        retryHandler.removeCallbacksAndMessages(null);
        // The listener exists only if SyncContainer ran; if sign-in never succeeded, there is
        // nothing to detach.
        if (containerListener != null) {
            ContainerRef.removeEventListener(containerListener);
        }
    }

    //Updating Adapter After the Sync
    public void update_by_Sync() {
        // A new adapter over the same list is set on every add, change or removal, instead of
        // notifying the current one, so the whole list is rebound each time.
        myAdapter = new ContainerListAdapater(myContext, myContainersList);
        recyclerView.setAdapter(myAdapter);
    }

}
