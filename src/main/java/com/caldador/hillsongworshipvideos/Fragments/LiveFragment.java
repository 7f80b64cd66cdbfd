/*
 * Shows a list of containers read from the Firebase Realtime Database path named by the fragment
 * argument, with one in-house ad above it. onCreate resolves the database reference from that
 * argument. onCreateView builds the list and ad views and then starts syncing, which signs in to
 * Firebase Auth if no user is cached and attaches a child listener. Listener callbacks edit
 * myContainersList in place and then call update_by_Sync to rebind the list. The ad views, context
 * and ad manager sit in static fields so the static loadMyAds and hideMyAdView can reach them, so
 * those two must run only after onCreateView has assigned them.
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

public class LiveFragment extends Fragment {
    private static String TAG ="Syncing";
    /**
     * Bundle key under which getInstance stores the table name and onCreate reads it back.
     */
    private static String ARG_PAGE = "table";
    /**
     * Set in onCreate to the hosting activity; the static ad code and the adapters use it.
     */
    public static Context myContext;
    public String table;
    private FirebaseAuth myAuth;
    public FirebaseDatabase firebaseDatabase;
    /**
     * Reference to the table path; SyncContainer attaches the listener here and onDestroyView
     * detaches it.
     */
    public DatabaseReference ContainerRef;
    /**
     * Kept so onDestroyView can detach the listener; each SyncContainer call overwrites it.
     */
    private ChildEventListener containerListener;
    /**
     * Bound to the main looper, so a delayed sign-in retry runs on the UI thread and can be
     * cancelled in one call.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private RecyclerView recyclerView;
    private ContainerListAdapater myAdapter;
    /**
     * The one list handed to every adapter that update_by_Sync builds; the listener callbacks
     * change it in place.
     */
    private List<Container> myContainersList;
    /**
     * Assigned in onCreateView and filled by loadMyAds.
     */
    public static TextView ads_title, ads_description, btn_install;
    public static ImageView iv_ads;
    public static LinearLayout adsLinearLayout;
    private CircleProgressBar mPrgLoading ;
    public static MyAdsManager myAdsManager;
    /**
     * Created in onCreateView; hideMyAdView sets its height to 0 and reapplies it.
     */
    public static LinearLayout.LayoutParams layoutParams;

    /**
     * The table name travels in the arguments bundle, which Android keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static LiveFragment getInstance(String table)
    {
        LiveFragment myFragment = new LiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE, table);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * Collapses the ad area by giving it zero height, in addition to any visibility change the
     * caller makes.
     */
    public static void hideMyAdView(){
        layoutParams.height = 0;
        adsLinearLayout.setLayoutParams(layoutParams);
    }
    /**
     * Requests one ad for the unit named by my_ad_unit_1. A null or empty title hides the area;
     * otherwise the views are filled and the type chooses the button label and the click action.
     */
    public static void loadMyAds (){
       myAdsManager.getAds(new MyAds.MyAdsListener() {
           @Override
           public void onAdLoaded(final MyAds ads) {
               // A missing title counts as no ad, so the area is both set GONE and given zero
               // height.
               if(ads.getTitle()==null || ads.getTitle().equals("")){
                   Log.i("AdTest","In Else");
                   adsLinearLayout.setVisibility(View.GONE);
                   hideMyAdView();
               }
               else {
                   ads_description.setSelected(true);
                   ads_title.setText(ads.getTitle());
                   ads_description.setText(ads.getDescription());
                   // The thumbnail is loaded only when the ad has a gallery.
                   if(ads.getGallery() != null)
                       Glide.with(myContext).load(ads.getGallery().getThumbnail_url()).into(iv_ads);

                   // Type "0" labels the button for install and "1" for open. "2" shows the ad
                   // with no label. Any other type, or none, leaves the area GONE, as onCreateView
                   // set it.
                   if("0".equals(ads.getType())){
                       btn_install.setText(myContext.getString(R.string.install_now));
                       adsLinearLayout.setVisibility(View.VISIBLE);
                   }
                   else if("1".equals(ads.getType())){
                       btn_install.setText(myContext.getString(R.string.open_now));
                       adsLinearLayout.setVisibility(View.VISIBLE);
                   }
                   else if("2".equals(ads.getType())){
                       btn_install.setText("");
                       adsLinearLayout.setVisibility(View.VISIBLE);
                   }

                   adsLinearLayout.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // The click is logged for every type, including "2", before any action
                           // is taken.
                           myAdsManager.logAdClick(ads.getId(),myContext.getString(R.string.my_ad_unit_1));
                           if (ads.getType()!= null) {
                               if (ads.getType().equals("0")) {
                                   // Type "0" hands the link to Utils.installApp.
                                   Utils.installApp(myContext,ads.getLink_url());
                               }
                               if (ads.getType().equals("1")) {
                                   // Type "1" opens MyWebView, passing the link and the title as
                                   // the "url" and "title" extras.
                                   Intent myIntent = new Intent((Activity)myContext, MyWebView.class);
                                   Bundle bundle = new Bundle();
                                   bundle.putString("url", ads.getLink_url());
                                   bundle.putString("title", ads.getTitle());
                                   myIntent.putExtras(bundle);
                                   myContext.startActivity(myIntent);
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
               adsLinearLayout.setVisibility(View.GONE);
               hideMyAdView();
               Log.i("MyAdsTest:","On Failed ");
           }
       }, myContext.getString(R.string.my_ad_unit_1));
    }
    /**
     * Android needs this constructor to recreate the fragment; the table name comes from the
     * arguments that getInstance sets.
     */
    public LiveFragment() {
        // Required empty public constructor
    }

    /**
     * Starts the container listener right away when Firebase Auth already has a user; otherwise it
     * signs in first with the email and password from string resources.
     */
    public void StartSyncing()
    {
        myAuth = FirebaseAuth.getInstance();
        FirebaseUser myUser = myAuth.getCurrentUser();
        if(myUser != null)
        {
            SyncContainer();
            Log.d(TAG,"Already Signed in User:"+myUser.getUid() );
        }
        else {
            Log.d(TAG, "Trying to Sign in Again");
            // Sign-in is attempted only when no user is cached. A failed attempt calls
            // StartSyncing again after a pause, so attempts repeat until one succeeds or the view
            // is destroyed, and syncing starts only after that.
            myAuth.signInWithEmailAndPassword(getString(R.string.sync_email_live), getString(R.string.sync_password_live)).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        SyncContainer();
                        Log.d(TAG, "Successfully Signed in: " + task.getResult().getUser().getUid());
                    } else {
                        // The completion can arrive after the view is gone; the retry is scheduled
                        // only while a view still exists.
                        if (getView() != null) {
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry runs the whole method again, so it first checks
                                    // for a cached user before it signs in again.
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
     * Attaches the child listener to ContainerRef. Firebase first calls onChildAdded once for each
     * existing child and then reports live changes, so the same callbacks handle both the first
     * load and later updates.
     */
    public void SyncContainer()
    {
        containerListener = ContainerRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    // A child that does not map to Container, or that maps to null, fails here or
                    // on the next line and ends in the catch, where it is only logged.
                    Container container = dataSnapshot.getValue(Container.class);
                    container.setContainerID(dataSnapshot.getKey() + "");
                    // Any listed entry with the same key is removed first, so an added child
                    // replaces its old copy instead of showing twice.
                    for(int i=0;i<myContainersList.size();i++)
                    {
                        if (myContainersList.get(i).getContainerID().equals(container.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }

                    // An entry is listed only if it has both a title and an image URL; an invalid
                    // child is logged and left out.
                    if (container.getTitle() == null || container.getImageURL() == null) {
                        Log.i(TAG,"Invalid Format: "+dataSnapshot.getKey());
                    }
                    else {
                        myContainersList.add(container);
                        Log.d(TAG, "Container: Added: " + dataSnapshot.getChildren());
                        // The first valid container hides the spinner and shows the banner held in
                        // MainActivity's static mAdViewBanner.
                        mPrgLoading.setVisibility(View.GONE);
                        MainActivity.mAdViewBanner.setVisibility(View.VISIBLE);
                        update_by_Sync();
                    }
                } catch (Exception e) {
                    Log.i(TAG,"Invalid Format: "+dataSnapshot.getKey());
                }
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // As on add, a child that does not map to Container is ignored.
                try {
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    // The database key becomes the container ID, the value that every callback
                    // matches on.
                    myContainer.setContainerID(dataSnapshot.getKey());
                    // A child that has lost its title or image URL is dropped, as on add.
                    if (myContainer.getTitle() == null || myContainer.getImageURL() == null) {
                        // Removal matches by key, so the stale listed copy is dropped and the list
                        // is refreshed.
                        onChildRemoved(dataSnapshot);
                        return;
                    }
                    boolean listed = false;
                    for(int i=0;i<myContainersList.size();i++)
                    {
                        if(myContainersList.get(i).getContainerID().equals(myContainer.getContainerID()))
                        {
                            listed = true;
                            // The fields are copied into the listed object instead of replacing
                            // it, so the entry keeps its place in the list.
                            myContainersList.get(i).setTitle(myContainer.getTitle());
                            myContainersList.get(i).setDescription(myContainer.getDescription());
                            myContainersList.get(i).setTitle(myContainer.getTitle());
                            myContainersList.get(i).setImageURL(myContainer.getImageURL());
                            myContainersList.get(i).setType(myContainer.getType());
                        }
                    }
                    // A child that was not listed, such as one that had no title or image URL
                    // before, is added as a new one.
                    if (!listed) {
                        // onChildAdded validates the child again, appends it at the end and
                        // refreshes the list.
                        onChildAdded(dataSnapshot, s);
                        return;
                    }

                    update_by_Sync();
                    Log.d(TAG,"Container Updated:-> " + myContainer.getContainerID());
                } catch (Exception e) {
                    Log.i(TAG,"Invalid Format: "+dataSnapshot.getKey());
                }
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG,"Container:-> " + dataSnapshot.getKey());
                // A child that does not map to Container was never listed, so it is ignored.
                try {
                    // The snapshot is mapped only to get its key as the ID to match.
                    Container myContainer = dataSnapshot.getValue(Container.class);
                    myContainer.setContainerID(dataSnapshot.getKey());
                    for(int i=0;i<myContainersList.size();i++)
                    {
                        if(myContainersList.get(i).getContainerID().equals(myContainer.getContainerID())) {
                            myContainersList.remove(i);
                        }
                    }
                    // The list is rebound even when no entry matched the key.
                    update_by_Sync();
                    Log.d(TAG,"Container Removed:-> " + myContainer.getContainerID());
                } catch (Exception e) {
                    Log.i(TAG,"Invalid Format: "+dataSnapshot.getKey());
                }
            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // Moves are only logged, so the list keeps the order in which entries were added.
                Log.d(TAG,"Album:-> " + dataSnapshot.getKey());
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener is only logged; nothing reattaches it.
                Log.d(TAG,"Album:-> " + databaseError.getMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the table name that getInstance placed in the arguments, so the fragment must be
        // created through getInstance.
        table = getArguments().getString(ARG_PAGE);
        firebaseDatabase = FirebaseDatabase.getInstance();
        ContainerRef = firebaseDatabase.getReference(table);
        // The activity is stored statically because the static ad methods have no fragment
        // instance.
        myContext = getActivity();

        // Being offline only shows a dialog; setup goes on, and the listener is still attached
        // once the view is created.
        if (!Utils.isNetworkAvailable(myContext)) {
            Utils.showDialog(getString(R.string.no_connection_found),myContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_main,container,false);
        mPrgLoading = (CircleProgressBar)view.findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);
        // The spinner stays visible until onChildAdded lists the first valid container.
        mPrgLoading.setVisibility(View.VISIBLE);

        // Each new view starts with an empty list; the fresh listener that StartSyncing attaches
        // fills it again from Firebase's replay of the existing children.
        myContainersList = new ArrayList<>();
        recyclerView = (RecyclerView)view.findViewById(R.id.my_recycler_view);
        myAdapter = new ContainerListAdapater(myContext,myContainersList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(myContext);
        recyclerView.setLayoutManager(mLayoutManager);
        // A single column with 1 dp of spacing, converted to pixels for this context.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1,Utils.dpToPx(1, myContext), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(myAdapter);
        StartSyncing();
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        iv_ads = (ImageView)view.findViewById(R.id.iv_ads);
        ads_title =(TextView) view.findViewById(R.id.tv_ads_title);
        ads_description =(TextView) view.findViewById(R.id.tv_ads_description);
        btn_install = (TextView) view.findViewById(R.id.btn_ads_install);
        adsLinearLayout = (LinearLayout) view.findViewById(R.id.layout_my_ads);
        // The ad area stays hidden until loadMyAds reports an ad of type "0", "1" or "2".
        adsLinearLayout.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myAdsManager = new MyAdsManager(myContext);
        // Runs after every static ad view and the manager are assigned, because its callbacks use
        // them.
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
            // Detaching stops callbacks that would touch this view's list, spinner and
            // RecyclerView.
            ContainerRef.removeEventListener(containerListener);
        }
    }
    /**
     * Builds a new adapter over the same shared list and sets it, so the RecyclerView binds all
     * rows again after every change.
     */
    public void update_by_Sync(){
        myAdapter = new ContainerListAdapater(myContext, myContainersList);
        recyclerView.setAdapter(myAdapter);
    }
}
