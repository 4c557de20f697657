/*
 * Hosts the signed-in main screen: a toolbar, a navigation drawer list and a view pager whose
 * pages come from NavigationListAdpater, through which the activity reaches the map page. onCreate
 * sends users without the stored logged-in flag to LoginActivity. Otherwise it builds the drawer,
 * loads the parent's profile, asks for permissions and handles any notification data in the launch
 * intent, which onNewIntent repeats for later intents. While started, a local broadcast receiver
 * turns trip events into messages and map updates. Back presses close the drawer, return to the
 * default page, or exit only on a second press within two seconds, and locking skips the first two
 * steps.
 */
package com.talrafen.varasservice.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.varasservice.Adapters.NavigationListAdpater;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.Events.EndTripEvent;
import com.talrafen.varasservice.Model.Events.EventBase;
import com.talrafen.varasservice.Model.Events.EventCommonData;
import com.talrafen.varasservice.Model.Events.ImageTripEvent;
import com.talrafen.varasservice.Model.Events.StartTripEvent;
import com.talrafen.varasservice.Model.GalleryPic;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.AutoSavingObservers.ParentProfileObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class MainActivity extends BaseActivity{
    /**
     * Set by the first back press in canExit and cleared again 2000 ms later by a posted Runnable.
     */
    private boolean doubleBackToExitPressedOnce;

    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private TextView actvityTitle;
    private PagerAdapter navigationPagerAdapter;
    private NavigationListAdpater navListAdapter;
    private ImageView parentImage;
    private TextView parentName;
    /**
     * While true, the drawer is locked closed and onBackPressed goes straight to the double-press
     * exit check.
     */
    private boolean locked=false;

    /**
     * Only receives while the activity is started (registered in onStart, unregistered in onStop).
     * The event arrives as a Bundle under EVENT_TAG that holds a Parcelable under the same key.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle eventBundle=intent.getBundleExtra(EventBase.EVENT_TAG);
            if(eventBundle==null) {
                return;
            }
            EventBase eventBase=eventBundle.getParcelable(EventBase.EVENT_TAG);
            // The instanceof checks are null-safe, so a bundle without a parcel has no effect. An
            // EndTripEvent is also a StartTripEvent, so the start branch leaves it out.
            if(eventBase instanceof StartTripEvent && !(eventBase instanceof EndTripEvent)){
                showMessage(R.string.start_path);
                navListAdapter.informGoogleMapStartTrip();
            }
            if(eventBase instanceof EndTripEvent){
                showMessage(R.string.end_path);
                navListAdapter.informGoogleMapEndTrip();
            }
            if(eventBase instanceof ImageTripEvent){
                GalleryPic galleryPic=((ImageTripEvent)eventBase).getGalleryPic();
                navListAdapter.informGoogleMapNewPic(galleryPic);

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new main screen starts without an earlier one's package verdict, as a new process
        // does: its map asks the server again.
        GoogleMapFragment.packageBuyNeeded = false;
        SharedPreferenceHelper sharedPreferenceHelper=new SharedPreferenceHelper(this);
        // Calling finish inside onCreate skips onStart and onStop, so the receiver is never
        // registered and navListAdapter, still null here, is not used.
        if(!sharedPreferenceHelper.getLogedIn()){
            Intent myIntent = new Intent(this, LoginActivity.class);
            startActivity(myIntent);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actvityTitle = findViewById(R.id.title);

        ViewPager mViewPager = findViewById(R.id.viewpager);

        parentImage=findViewById(R.id.parent_image);
        parentName=findViewById(R.id.parent_name);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();

        getParentData();

        // The adapter must exist before the permission callback and checkIntent below, both of
        // which go through navListAdapter or the pager adapter it supplies.
        initializeDrawerRecyclerView(drawer, mViewPager);
        requestPermisions(new PermisionGrantListener() {
            @Override
            public void onPermisionGranted() {
                // Notifying the pager adapter makes the pager re-query its pages once the
                // permissions are granted.
                MainActivity.this.navigationPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPermisionDenied() {

            }
        });
        checkIntent(getIntent());
    }
    public void forceCrash(){
        throw new RuntimeException("This is a crash");
    }

    public void getParentData(){
        // The first locally stored profile is shown right away, then replaced when the server
        // answers for the stored user id. With no stored profile the header stays as laid out
        // until then.
        ParentProfile dbParentProfile=ParentProfile.getFirst(ParentProfile.class);
        if(dbParentProfile!=null)
            updateParentView(dbParentProfile);
        SharedPreferenceHelper sharedPreferences=new SharedPreferenceHelper(getApplicationContext());
        ServiceHelper.getParentProfile(sharedPreferences.getUserID(), new ParentProfileObserver(this) {

            @Override
            public void onNext(ServiceHelper.ParentProfileResult parentResult) {
                // The base observer's onNext runs first, then the header shows the fresh profile.
                super.onNext(parentResult);
                updateParentView(parentResult.result);
            }
        });
    }
    private void updateParentView(ParentProfile result){
        if(result!=null) {
            Utils.loadCircleWithGlide(getApplicationContext(),result.getImage(),parentImage);
            parentName.setText(result.getName() + " " + result.getFamily());
        }
    }
    private void checkIntent(Intent intent){
        // Only intents carrying notification_common_data do anything. The student switch comes
        // first so the map already has the right child when asked to show the trip or image. Types
        // other than start, end and image only switch the child.
        EventCommonData common= intent.getParcelableExtra("notification_common_data");
        if(common!= null) {
            switchChild(common.getStudentid());
            if (common.getType().equals("start") || common.getType().equals("end")) {
                navListAdapter.informGoogleMapShowTrip();
            }else if(common.getType().equals("image")){
                navListAdapter.informGoogleMapShoShowImageDialog();
            }
        }

    }

    private boolean switchChild(long studentId){
        SharedPreferenceHelper sharedPreferenceHelper=new SharedPreferenceHelper(getApplicationContext());
        // The map is told about a switch only when the notified student differs from the stored
        // current one; the true or false result reports whether that happened.
        if(sharedPreferenceHelper.getCurrentStudent()!=studentId) {
            sharedPreferenceHelper.setCurrentSatudent(studentId);
            navListAdapter.informGoogleMapChildSwitch();
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    private void initializeDrawerRecyclerView(DrawerLayout drawer, ViewPager mViewPager) {
        RecyclerView mRecyclerView = findViewById(R.id.nav_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        navListAdapter = new NavigationListAdpater(this,drawer,mViewPager);
        navigationPagerAdapter=navListAdapter.getNavigationPagerAdapter();
        mRecyclerView.setAdapter(navListAdapter);
    }

    public void selectPage(int position){
        // A page that is shown already is told onPageShow again, so it loads afresh.
        navListAdapter.getNavigationPagerAdapter().showAgain(position);
        navListAdapter.selectPage(position);
    }
    /**
     * Locking passes to the adapter and disables the drawer, which also hides the toolbar's drawer
     * indicator; unlocking reverses both.
     */
    public void lockDrawerAndPager(boolean lock){
        locked=lock;
        navListAdapter.lock(lock);
        setDrawerEnabled(!lock);
    }
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode);
        toggle.setDrawerIndicatorEnabled(enabled);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onStop, so events broadcast while the
        // screen is stopped are lost rather than queued.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                eventReceiver,new IntentFilter(EventBase.NOTIFICATION_ACTION)
        );
        // A buy-package need flagged by the map fragment, which onCreate clears for a fresh
        // screen, is shown as a dialog each time the screen becomes visible.
        if(GoogleMapFragment.packageBuyNeeded)
            navListAdapter.showBuyPackageDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }

    @Override
    public void onNetworkStateChange(boolean hasInternet) {
        super.onNetworkStateChange(hasInternet);
        // Coming back online refreshes the parent header from the server; losing the connection
        // changes nothing here beyond the base class.
        if(hasInternet) {
            getParentData();

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Example: unlocked, drawer closed and turnToDefaultPage returning false, the first back
        // press shows back_to_exit and returns false, and a second press within 2000 ms leaves
        // through super.onBackPressed.
        if(locked){
            if (canExit())
                super.onBackPressed();
        }else {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if (!navListAdapter.turnToDefaultPage()) {
                if(canExit()) {
                    super.onBackPressed();
                }
            }
        }
    }
    private boolean canExit(){
        // Returns false on the first press and true only for a press before the delayed reset, so
        // the user must press back twice within two seconds.
        if (!doubleBackToExitPressedOnce) {
            this.doubleBackToExitPressedOnce = true;
            showMessage(R.string.back_to_exit);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
            return false;
        }
        return true;
    }

    public void setActivityTitle(String title) {
        actvityTitle.setText(title);
    }

    public class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;
        /**
         * For position 0.5 the page gets alpha 0.5, moves left by half its width against the
         * swipe, and scales to 0.75 + 0.25 × 0.5 = 0.875.
         */
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default swipe
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    public void gotoBuyPage() {
        // Page index 8 is selected first and then the drawer and pager are locked, so back can
        // only leave the screen through the double-press exit.
        selectPage(8);
        lockDrawerAndPager(true);
    }
}
