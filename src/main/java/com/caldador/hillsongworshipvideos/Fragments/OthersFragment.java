/*
 * Shows a list of containers read live from one Firebase Realtime Database node, alongside a
 * single in-house ad panel. getInstance stores the node path in the arguments, onCreate turns that
 * path into a database reference, and onCreateView builds the list before it starts syncing.
 * Syncing signs in first when no user is cached, then attaches a child listener that adds, updates
 * and removes rows and rebuilds the adapter after each change. The ad panel is filled through
 * static fields and methods that share the context and views set in onCreate and onCreateView.
 * onDestroyView detaches the listener and cancels any pending sign-in retry.
 */
package com.caldador.hillsongworshipvideos.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

/**
 * Simple {@link Fragment} subclass.
 * Use the {@link OthersFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class OthersFragment extends Fragment {

    public FirebaseDatabase firebaseDatabase;
    /**
     * Reference to the node named by table; SyncContainer listens on it and onDestroyView detaches
     * from it.
     */
    public DatabaseReference ContainerRef;
    /**
     * Registration returned by addChildEventListener, kept so onDestroyView can remove that same
     * listener; it stays null until SyncContainer has run.
     */
    private ChildEventListener containerListener;
    /**
     * Bound to the main looper, so a sign-in retry runs StartSyncing on the UI thread;
     * onDestroyView clears whatever is still queued on it.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    private RecyclerView recyclerView;

    /**
     * Rows in the order their children arrived; a changed child keeps its place, while a child
     * delivered again to onChildAdded moves to the end.
     */
    private List<Container> myContainersList;
    private ContainerListAdapater myAdapter;

    private CircleProgressBar mPrgLoading;

    private FirebaseAuth myAuth;
    private static String TAG = "Syncing";

    /**
     * These fields are static so that the static loadMyAds and hideMyAdView, and the ad callbacks,
     * can reach them; each onCreate or onCreateView call overwrites them with that fragment's
     * context and views.
     */
    public static MyAdsManager myAdsManager;
    public static Context myContext;

    public static ImageView iv_ads;
    public static TextView ads_title;
    public static TextView ads_description;
    public static TextView btn_install;

    public static LinearLayout adsLinearLayout;
    /**
     * Full width and wrapped height; hideMyAdView sets its height to zero and applies it to the
     * panel.
     */
    public static LinearLayout.LayoutParams layoutParams;

    /**
     * Argument key under which getInstance stores the database path.
     */
    private static String ARG_PAGE = "table";

    /**
     * Database path read from the arguments in onCreate; its children become the list rows.
     */
    public String  table;

    public OthersFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment OthersFragment.
     */
    public static OthersFragment getInstance(String table) {
        // The path travels in the arguments rather than in a constructor, because the framework
        // recreates fragments through the empty constructor and restores their arguments.
        OthersFragment myFragment = new OthersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, table);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments exist only when the fragment was made through getInstance; without them
        // this call fails.
        table = getArguments().getString(ARG_PAGE);

        // Firebase DB Initialization
        firebaseDatabase = FirebaseDatabase.getInstance();
        ContainerRef = firebaseDatabase.getReference(table);

        // Kept as the hosting activity; the ad click later casts it to Activity and starts
        // activities from it.
        myContext = getActivity();

        // Only warns the user; syncing still starts in onCreateView whether or not a connection is
        // found.
        if (!Utils.isNetworkAvailable(myContext))
        {
            Utils.showDialog(getString(R.string.no_connection_found), myContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /// Inflating Layout
        View rootView = inflater.inflate(R.layout.content_main,container,false);

        // The spinner stays visible until the first valid child reaches onChildAdded.
        mPrgLoading = (CircleProgressBar) rootView.findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);
        mPrgLoading.setVisibility(View.VISIBLE);

        // The list and adapter must exist before StartSyncing, because the database callbacks add
        // to this list and rebuild the adapter from it.
        myContainersList = new ArrayList<>();
        /// Recycler View
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        myAdapter = new ContainerListAdapater(myContext,myContainersList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(myContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1,Utils.dpToPx(1,myContext),true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(myAdapter);

        // Start Syncing
        StartSyncing();

        // Disable nested scrolling for the list
        ViewCompat.setNestedScrollingEnabled(recyclerView,false);

        // The ad views are looked up after syncing starts; that is enough because the sign-in and
        // database callbacks arrive later and do not use these views.
        iv_ads = (ImageView) rootView.findViewById(R.id.iv_ads);
        ads_title = (TextView) rootView.findViewById(R.id.tv_ads_title);
        ads_description = (TextView) rootView.findViewById(R.id.tv_ads_description);
        btn_install = (TextView) rootView.findViewById(R.id.btn_ads_install);
        adsLinearLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_ads);

        // Hidden until loadMyAds receives an ad whose type is one of the three known values.
        adsLinearLayout.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Created per view with the activity context; loadMyAds reaches it through the static
        // field.
        myAdsManager = new MyAdsManager(myContext);
        loadMyAds();

        return rootView;
    }

    ///////////////////////// Ads
    public static void loadMyAds()
    {
        // Asks the manager for an ad of the unit named by my_ad_unit_1; the result comes back
        // through this listener.
        myAdsManager.getAds(new MyAds.MyAdsListener() {
            @Override
            public void onAdLoaded(final MyAds ads) {
                // A null or empty title means there is nothing to show, so the panel is both
                // hidden and collapsed to zero height.
                if (ads.getTitle() == null || ads.getTitle().equals("") )
                {
                    Log.i("AdTest","In Else");
                    adsLinearLayout.setVisibility(View.GONE);
                    hideMyAdView();
                }
                else {
                    // Selecting the description lets it scroll as a marquee when the layout uses
                    // that ellipsize mode.
                    ads_description.setSelected(true);
                    ads_title.setText(ads.getTitle());
                    ads_description.setText(ads.getDescription());
                    // The thumbnail is loaded only when the ad has a gallery; otherwise the image
                    // view keeps its earlier content.
                    if (ads.getGallery() != null)
                    {
                        Glide.with(myContext)
                                .load(ads.getGallery().getThumbnail_url())
                                .into(iv_ads);
                    }


                    // Type "0" shows an install label, "1" an open label and "2" no label; any
                    // other type, or none, leaves the panel in its earlier visibility.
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

                    // The click listener is set for any ad that reaches this branch, whatever its
                    // type; it reads the type and link from the ad captured here.
                    adsLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The click is logged first, for every type including "2", which does
                            // nothing further.
                            myAdsManager.logAdClick(ads.getId(), myContext.getString(R.string.my_ad_unit_1));

                            if (ads.getType() != null) {
                                if (ads.getType().equals("0")) {
                                    // Type "0" hands the link to Utils.installApp.
                                    Utils.installApp(myContext, ads.getLink_url());
                                }
                                if (ads.getType().equals("1")) {
                                    // Type "1" opens the link in MyWebView, passing the url and
                                    // title as extras; the cast requires myContext to be an
                                    // Activity.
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
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                // On failure the panel is hidden and collapsed, the same as for an ad with an
                // empty title.
                adsLinearLayout.setVisibility(View.GONE);
                hideMyAdView();
                Log.i("MyAdsTest:","On Failed ");

            }
        }, myContext.getString(R.string.my_ad_unit_1));
    }

    public static void hideMyAdView()
    {
        // Collapses the panel as well as hiding it: the params kept from onCreateView keep full
        // width but get zero height.
        layoutParams.height = 0;
        adsLinearLayout.setLayoutParams(layoutParams);
    }

    //////// Syncing & Listing
    public void StartSyncing()
    {

        // Uses the cached user when there is one, so sign-in runs only when needed; SyncContainer
        // is reached on both paths, here at once or after a successful sign-in.
        myAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = myAuth.getCurrentUser();
        if (currentUser != null)
        {
            SyncContainer();
            Log.d(TAG, "Already Signed in User:" + currentUser.getUid());
        }
        else
        {
            // Sign in
            Log.d(TAG, "Trying to Sign in Again");
            // Signs in only when no user is cached; on failure StartSyncing is called again after
            // a pause, so sign-in is retried until it succeeds or the view is destroyed, and
            // SyncContainer runs only after a signed-in user exists.
            myAuth.signInWithEmailAndPassword(getString(R.string.sync_email_others), getString(R.string.sync_password_others)).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        SyncContainer();
                        // getResult is read only on the success branch, after SyncContainer has
                        // attached the listener.
                        Log.d(TAG, "Successfully Signed in: " + task.getResult().getUser().getUid());

                    } else {
                        // No retry is queued once the view is gone. With repeated failures each
                        // try follows the previous failure by 5000 ms; for example, failures
                        // reported at 0 s and about 5 s lead to tries near 5 s and 10 s, plus
                        // request time.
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


    public void SyncContainer()
    {

        // Children already under the node are first delivered one by one to onChildAdded, and
        // later changes arrive as single events; the Firebase Android client runs these callbacks
        // on the main thread, so they can touch the list and views directly.
        containerListener = ContainerRef.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                try {
                    // getValue maps the child's fields onto Container; a value that does not map,
                    // or a null result, ends in the catch and is logged as an invalid format.
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    // The database key becomes the ID that every later event uses to find this
                    // row.
                    myContainer.setContainerID(dataSnapshot.getKey()+"");

                    // Remove Older Items
                    for (int i=0; i<myContainersList.size(); i++)
                    {
                        // Drops a row with the same ID, so a child delivered again replaces its
                        // row instead of duplicating it, and the new copy goes to the end.
                        if (myContainersList.get(i).getContainerID().equals(myContainer.getContainerID()))
                            myContainersList.remove(i);
                    }

                    // Only children with both a title and an image URL are listed; others are
                    // logged and skipped.
                    if (myContainer.getTitle() != null && myContainer.getImageURL() != null)
                    {
                        myContainersList.add(myContainer);
                        Log.d(TAG,"Container: Added: "+ dataSnapshot.getChildren());
                        // Each valid child hides the spinner and shows MainActivity's static
                        // banner; only the first one makes a visible change.
                        mPrgLoading.setVisibility(View.GONE);
                        MainActivity.mAdViewBanner.setVisibility(View.VISIBLE);
                        // The adapter is rebuilt after every added child, so the initial load
                        // rebuilds it once per row.
                        update_by_Sync();
                    }
                    else
                        Log.i(TAG,"Invalid Format: "+ dataSnapshot.getKey());

                }catch (Exception e){
                    Log.i(TAG,"Invalid Format: "+ dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // As in onChildAdded, a snapshot that cannot be read here is ignored.
                try {
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    myContainer.setContainerID(dataSnapshot.getKey());
                    // A child that has lost its title or image URL is dropped, as on add.
                    if (myContainer.getTitle() == null || myContainer.getImageURL() == null) {
                        onChildRemoved(dataSnapshot);
                        return;
                    }

                    // Updates the matching entry in place, keeping its position in the list; an ID
                    // not in the list, such as one that had no title or image URL before, is added
                    // as a new one.
                    boolean listed = false;
                    for (int i=0; i<myContainersList.size(); i++)
                    {
                        if (myContainersList.get(i).getContainerID().equals(myContainer.getContainerID()))
                        {
                            listed = true;
                            // Copies title, description, image URL and type onto the existing
                            // object; its other fields, including the ID, stay as they were.
                            myContainersList.get(i).setTitle(myContainer.getTitle());
                            myContainersList.get(i).setDescription(myContainer.getDescription());
                            myContainersList.get(i).setTitle(myContainer.getTitle());
                            myContainersList.get(i).setImageURL(myContainer.getImageURL());
                            myContainersList.get(i).setType(myContainer.getType());
                        }
                    }
                    if (!listed) {
                        // onChildAdded applies the same title and image check, already met here,
                        // and rebuilds the adapter itself, so this path returns early.
                        onChildAdded(dataSnapshot, s);
                        return;
                    }
                    // Rebuilds the list once the in-place update is done.
                    update_by_Sync();
                    Log.d(TAG,"Container Updated:-> "+ myContainer.getContainerID());
                }catch (Exception e){
                    Log.i(TAG,"Invalid Format: "+ dataSnapshot.getKey());
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG,"Container:-> "+ dataSnapshot.getKey());
                // A snapshot that does not map to Container was never listed, so it is ignored.
                try {
                    // The removed child's last value is parsed only to carry the ID; the key alone
                    // decides which row is dropped.
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    myContainer.setContainerID(dataSnapshot.getKey());

                    for (int i=0; i<myContainersList.size(); i++)
                    {
                        if (myContainersList.get(i).getContainerID().equals(myContainer.getContainerID()))
                            myContainersList.remove(i);
                    }
                    // Rebuilds even when no row matched, such as for a child that was skipped on
                    // add.
                    update_by_Sync();
                    Log.d(TAG,"Container Removed:-> "+ myContainer.getContainerID());
                }catch (Exception e){
                    Log.i(TAG,"Invalid Format: "+ dataSnapshot.getKey());
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // Moves are only logged; the list keeps its arrival order.
                Log.d(TAG,"Album:-> "+ dataSnapshot.getKey());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener is only logged and nothing retries it, so the spinner stays
                // visible if no valid child had arrived.
                Log.d(TAG,"Album:-> "+ databaseError.getMessage());
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener and a pending sign-in retry belong to this view. onCreateView starts
        // syncing again.
        retryHandler.removeCallbacksAndMessages(null);
        // containerListener is null when sign-in never completed, in which case nothing was
        // attached to the reference.
        if (containerListener != null) {
            ContainerRef.removeEventListener(containerListener);
        }
    }

    public void update_by_Sync()
    {
        // A fresh adapter over the same list is built on every change, so all rows are bound again
        // rather than animated one by one.
        myAdapter = new ContainerListAdapater(myContext,myContainersList);
        recyclerView.setAdapter(myAdapter);
    }



}
