/*
 * Shows a list of apps read from the Firebase Realtime Database location "more_apps". It first
 * makes sure a Firebase user is signed in, signing in with credentials from string resources if
 * needed. Only then does SyncApps attach a child listener. That listener keeps two parallel lists,
 * keys and moreApps, in step: each add, change or remove finds the index by key, edits both lists
 * at that index and redraws. onDestroy detaches the listener.
 */
package com.caldador.hillsongworshipvideos.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.caldador.hillsongworshipvideos.Adapters.MoreAppsAdapter;
import com.caldador.hillsongworshipvideos.Models.MoreApps;
import com.caldador.hillsongworshipvideos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the other apps of table "more_apps", kept in sync with the database the way the pages sync
 * their containers.
 */
public class MoreAppsActivity extends AppCompatActivity {
    /**
     * Log tag shared by the sign-in failure and the listener's cancel messages.
     */
    private static String TAG = "Syncing";

    /**
     * Visible until the first child arrives. It stays shown if the location has no children or if
     * sign-in fails.
     */
    private CircleProgressBar mPrgLoading;
    private MoreAppsAdapter myAdapter;
    // keys.get(i) is the database key of moreApps.get(i).
    private List<String> keys = new ArrayList<>();
    private List<MoreApps> moreApps = new ArrayList<>();
    private DatabaseReference appsRef;
    private ChildEventListener appsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        mPrgLoading = (CircleProgressBar) findViewById(R.id.prgLoading);
        mPrgLoading.setColorSchemeResources(R.color.accent_color);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.more_apps_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MoreAppsAdapter(moreApps, this);
        recyclerView.setAdapter(myAdapter);

        FirebaseAuth myAuth = FirebaseAuth.getInstance();
        // An existing session skips sign-in. Otherwise the listener is attached only after a
        // successful sign-in, and a failure is only logged, which leaves the list empty.
        if (myAuth.getCurrentUser() != null) {
            SyncApps();
        } else {
            myAuth.signInWithEmailAndPassword(getString(R.string.sync_email_international), getString(R.string.sync_password_international)).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        SyncApps();
                    } else {
                        Log.d(TAG, "Sign in Failed : " + task.getException());
                    }
                }
            });
        }
    }

    /**
     * Attaches the listener to "more_apps". Firebase first calls onChildAdded once for each
     * existing child and then calls the matching method for each later change.
     */
    public void SyncApps() {
        appsRef = FirebaseDatabase.getInstance().getReference("more_apps");
        appsListener = appsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // A re-added key replaces its old entry, which moves to the end of the list.
                int i = keys.indexOf(dataSnapshot.getKey());
                if (i >= 0) {
                    keys.remove(i);
                    moreApps.remove(i);
                }
                // Appending both values keeps the rule that a key and its app share the same
                // index.
                keys.add(dataSnapshot.getKey());
                // DataSnapshot.getValue builds the MoreApps by matching the child's keys to the
                // bean's property names.
                moreApps.add(dataSnapshot.getValue(MoreApps.class));
                // Hidden on the first child; later calls leave it hidden.
                mPrgLoading.setVisibility(View.GONE);
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                int i = keys.indexOf(dataSnapshot.getKey());
                // A change for a key not in the list is ignored. Otherwise only the value is
                // replaced, so the key and its position stay the same.
                if (i >= 0) {
                    moreApps.set(i, dataSnapshot.getValue(MoreApps.class));
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                int i = keys.indexOf(dataSnapshot.getKey());
                // Removing at the same index in both lists keeps later key lookups matched to the
                // right app.
                if (i >= 0) {
                    keys.remove(i);
                    moreApps.remove(i);
                    myAdapter.notifyDataSetChanged();
                }
            }

            // Order moves are ignored, so the list keeps the order in which children arrived.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Errors are only logged; the list keeps whatever it already holds.
                Log.d(TAG, "More apps:-> " + databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // appsListener is set only once SyncApps has run, so a screen closed before sign-in
        // completed has nothing to remove.
        if (appsListener != null) {
            appsRef.removeEventListener(appsListener);
        }
    }
}
