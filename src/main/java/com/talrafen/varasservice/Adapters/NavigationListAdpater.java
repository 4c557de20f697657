/*
 * Drives the navigation drawer list and the ViewPager of screens together, keeping the highlighted
 * row, the activity title and the visible page in step. At construction it builds the pager
 * adapter and then registers one row per destination. Each row with a screen gets the page number
 * the pager adapter returns, stored in a two-way map so a row can find its page and a page its
 * row. Swipes reach setSelectedItem through the page listener and taps through onViewClick, and
 * both end by redrawing the list. The map screen is kept as a field so the activity can forward
 * trip, point and picture events to it.
 */
package com.talrafen.varasservice.Adapters;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.AbouUsFragment;
import com.talrafen.varasservice.Fragments.BuyPackageFragment;
import com.talrafen.varasservice.Fragments.ChangePasswordFragment;
import com.talrafen.varasservice.Fragments.DiverProfileFragment;
import com.talrafen.varasservice.Fragments.EditParentProfileFragmrnt;
import com.talrafen.varasservice.Fragments.GoogleMapFragment;
import com.talrafen.varasservice.Fragments.GoogleMapHistoryFragment;
import com.talrafen.varasservice.Fragments.MessagesFragment;
import com.talrafen.varasservice.Fragments.NewsFragment;
import com.talrafen.varasservice.Fragments.ParentProfileFragment;
import com.talrafen.varasservice.Fragments.SendMessageFragment;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Interfaces.ViewHolderClickListener;
import com.talrafen.varasservice.Model.GalleryPic;
import com.talrafen.varasservice.Model.MapPoint;
import com.talrafen.varasservice.Model.ViewpagerCustom;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Transformers.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationListAdpater extends RecyclerView.Adapter<NavigationListAdpater.NavViewHolder> implements ViewHolderClickListener {


    /**
     * Rows in drawer order. A row's position here is its RecyclerView position, which can differ
     * from its page number because only rows with a screen get one.
     */
    ArrayList<NavItem> dataItems = new ArrayList<>();
    /**
     * Row drawn highlighted by onBindViewHolder. NavItem does not override equals, so the
     * comparison matches only the same instance.
     */
    NavItem selectedItem;
    ViewPager viewPager;
    private static int DEFAULT_PAGE_NUMBER = 0;
    private NavigationPagerAdapter navigationPagerAdapter;
    /**
     * Page number to row. NavItem has no equals or hashCode of its own, so rows are found by
     * identity, which works because fillItems creates each row once.
     */
    private BiMap<Integer, NavItem> pageMaps = new BiMap<>();
    MainActivity activity;
    private final DrawerLayout drawerLayout;
    private GoogleMapFragment googleMapFragment = new GoogleMapFragment();
    private Fragment editParentProfile = new EditParentProfileFragmrnt();

    /**
     * initializePageView must run before fillItems, because addItem hands pages to
     * navigationPagerAdapter, which is null until then.
     */
    public NavigationListAdpater(MainActivity activity, DrawerLayout drawerLayout, ViewPager viewPager) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.viewPager = viewPager;
        initializePageView(activity);
        fillItems();
    }

    private void initializePageView(MainActivity activity) {
        navigationPagerAdapter = new NavigationPagerAdapter(activity.getSupportFragmentManager(), activity);
        viewPager.setAdapter(navigationPagerAdapter);
        viewPager.setPageTransformer(false, new ZoomOutPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes land here: the row for the new page becomes selected and the list redraws
                // its highlight. setSelectedItem also calls setCurrentItem, but with the page that
                // was just selected.
                selectPage(position);
                notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void selectPage(int position) {
        setSelectedItem(pageMaps.get(position));
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nav_item, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        holder.textView.setText(dataItems.get(position).title);
        holder.icon.setImageResource(dataItems.get(position).iconRes);
        holder.navItem = dataItems.get(position);
        // Each branch sets the tint, the background and the indicator, since a recycled holder
        // keeps whatever the previous row left.
        if (holder.navItem.equals(selectedItem)) {
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.colorPrimary));
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.item_background));
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.color_blue_dark));
            // A transparent colour clears the highlight left by a recycled selected row.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.indicator.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    // Two-way map between page numbers and navigation items
    public class BiMap<K, V> {
        HashMap<K, V> map = new HashMap<>();
        HashMap<V, K> inversedMap = new HashMap<>();

        /**
         * Writes both directions. fillItems puts each page number and each row exactly once, so
         * the two maps stay mirror images; reusing a key or value would leave a stale entry on the
         * opposite side.
         */
        void put(K k, V v) {
            map.put(k, v);
            inversedMap.put(v, k);
        }

        V get(K k) {
            return map.get(k);
        }

        K getKey(V v) {
            return inversedMap.get(v);
        }
    }

    /**
     * Registers the rows in drawer order, each with this adapter as its click listener. The exit
     * row is added without a page, so it appears in the list but never in pageMaps. Once all pages
     * exist, the default page is selected and the pager adapter is told its page set changed.
     */
    private void fillItems() {

        addItem(new NavItem(activity.getString(R.string.map), R.drawable.map_icon, this), googleMapFragment);
        addItem(new NavItem(activity.getString(R.string.history), R.drawable.history_drawer, this), new GoogleMapHistoryFragment());
        addItem(new NavItem(activity.getString(R.string.driver_profile), R.drawable.driver_profile, this), new DiverProfileFragment());
        addItem(new NavItem(activity.getString(R.string.parent_profile), R.drawable.parents_icon, this), new ParentProfileFragment());
        addItem(new NavItem(activity.getString(R.string.parent_profile_edit), R.drawable.edit_profile, this), editParentProfile);
        addItem(new NavItem(activity.getString(R.string.send_message), R.drawable.message, this), new SendMessageFragment());
        addItem(new NavItem(activity.getString(R.string.notifications), R.drawable.message_list_icon_copy, this), new MessagesFragment());
        addItem(new NavItem(activity.getString(R.string.news), R.drawable.news_icon, this), new NewsFragment());
        addItem(new NavItem(activity.getString(R.string.buy_package), R.drawable.buy_pack_icon, this), new BuyPackageFragment());
        addItem(new NavItem(activity.getString(R.string.change_password_title), R.drawable.password, this), new ChangePasswordFragment());
        addItem(new NavItem(activity.getString(R.string.about_us), R.drawable.about, this), new AbouUsFragment());
        addItem(new NavItem(activity.getString(R.string.exit), R.drawable.logout_icon, this));
        turnToDefaultPage();
        navigationPagerAdapter.notifyDataSetChanged();
    }

    private void addItem(NavItem navItem, Fragment pageToMap) {
        dataItems.add(navItem);
        // A null page means the row has no screen: it is listed but left out of pageMaps, so
        // selecting it never moves the pager.
        if (pageToMap != null) {
            int pagenumber = navigationPagerAdapter.addPage(pageToMap);
            pageMaps.put(pagenumber, navItem);
        }
    }

    private void addItem(NavItem navItem) {
        addItem(navItem, null);
    }

    /**
     * Sets the highlighted row and shows its title in the activity, moving the pager only if the
     * row has a page. Redrawing the list is left to the caller, as onPageSelected and onViewClick
     * do.
     */
    public void setSelectedItem(NavItem selectedItem) {
        this.selectedItem = selectedItem;
        activity.setActivityTitle(selectedItem.title);
        Integer index = pageMaps.getKey(selectedItem);
        if (index != null) {
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onViewClick(RecyclerView.ViewHolder viewHolder) {
        NavViewHolder navViewHolder = (NavViewHolder) viewHolder;
        setSelectedItem(navViewHolder.navItem);
        Integer index = pageMaps.getKey(selectedItem);
        if (index != null) {
            viewPager.setCurrentItem(index, true);
        }

        // Rows are told apart by their icon resource, and the exit row's icon triggers logout
        // through SharedPreferenceHelper. Its title still becomes the activity title first,
        // because setSelectedItem runs before this check.
        switch (navViewHolder.navItem.iconRes) {
            case R.drawable.logout_icon:
                SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(activity);
                sharedPreferenceHelper.logout(activity);
                break;
        }
        // Redraws every row so the old highlight is cleared and the new one drawn, then hides the
        // drawer.
        notifyDataSetChanged();
        closeDrawer();
    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onViewLongClick(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Static, so it holds no adapter reference; clicks reach the adapter through the listener
     * stored in the bound NavItem.
     */
    public static class NavViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView icon;
        NavItem navItem;
        private final View indicator;

        public NavViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.nav_itme_text);
            icon = itemView.findViewById(R.id.nav_item_icon);
            indicator = itemView.findViewById(R.id.indicator);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // navItem is read at click time, so a tap reports whichever row this holder
                    // was last bound to.
                    if (navItem.viewHolderClickListener != null) {
                        navItem.viewHolderClickListener.onViewClick(NavViewHolder.this);
                    }

                }
            });

        }
    }

    /**
     * Inner (non-static) class, so each row also holds a reference to the adapter that created it.
     */
    public class NavItem {
        String title;
        int iconRes;
        private final ViewHolderClickListener viewHolderClickListener;

        public NavItem(String title, int iconRes, ViewHolderClickListener viewHolderClickListener) {
            this.title = title;
            this.iconRes = iconRes;
            this.viewHolderClickListener = viewHolderClickListener;
        }
    }

    public NavigationPagerAdapter getNavigationPagerAdapter() {
        return navigationPagerAdapter;
    }

    /**
     * Moves to page DEFAULT_PAGE_NUMBER and selects its row, returning whether the pager was
     * elsewhere before: from page 3 it returns true, from page 0 false.
     */
    public boolean turnToDefaultPage() {
        int lastPage = viewPager.getCurrentItem();
        viewPager.setCurrentItem(DEFAULT_PAGE_NUMBER, true);
        setSelectedItem(pageMaps.get(DEFAULT_PAGE_NUMBER));
        return lastPage != DEFAULT_PAGE_NUMBER;
    }

    /**
     * The inform methods forward activity events to the single GoogleMapFragment instance that was
     * also given to the pager, so they act on the map page itself.
     */
    public void informGoogleMapNewPoint(MapPoint mapPoint) {
        googleMapFragment.newPoint(mapPoint);
    }

    public void showBuyPackageDialog() {
        googleMapFragment.showPackageAlertDialog();
    }

    public void informGoogleMapNewPic(GalleryPic galleryPic) {
        googleMapFragment.newPic(galleryPic);
    }

    public void informGoogleMapShowTrip() {
        googleMapFragment.changeStateToPath();
    }

    public void informGoogleMapChildSwitch() {
        googleMapFragment.informChildSwitch();
    }

    public void informGoogleMapShoShowImageDialog() {
        // Before the pager has attached the map page there is no gallery to open.
        if (googleMapFragment.getActivity() != null)
            googleMapFragment.openGaleryDialog();
    }

    public void informGoogleMapStartTrip() {
        googleMapFragment.startTrip();
    }

    public void informGoogleMapEndTrip() {
        googleMapFragment.endTrip();
    }

    /**
     * Requires the ViewPager passed to the constructor to be a ViewpagerCustom, or the cast fails.
     * locked true turns swiping off and false turns it back on.
     */
    public void lock(boolean locked) {
        if (locked)
            ((ViewpagerCustom) viewPager).setEnableSweep(false);
        else
            ((ViewpagerCustom) viewPager).setEnableSweep(true);

    }
}
