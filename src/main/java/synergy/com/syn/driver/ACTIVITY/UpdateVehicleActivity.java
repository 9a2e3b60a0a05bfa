/*
 * Shows a screen with two swipeable tabs, one for updating the vehicle weight and one for the
 * vehicle history, with a back button that finishes it. onCreate fills a ViewPager through
 * TabPagerAdapter, links the TabLayout to it, and only then replaces each tab's view with a custom
 * Roboto Light label. setupTabs depends on that order, because the tabs are created from the
 * adapter by setupWithViewPager.
 */
package synergy.com.syn.driver.ACTIVITY;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import synergy.com.syn.driver.R;
import synergy.com.syn.driver.fragments.UpdateVehicleWeightFragment;
import synergy.com.syn.driver.fragments.VehicleFragment;
import synergy.com.syn.driver.util.FontUtils;

public class UpdateVehicleActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    ImageView backButton;

    Typeface typeface;

    /**
     * The order of the addFragment calls fixes each page's position, which must match the order of
     * titles in setupTabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UpdateVehicleWeightFragment(), getResources().getString(R.string.update_vehicle_weight));
        adapter.addFragment(new VehicleFragment(), getResources().getString(R.string.vehicle_history));
        viewPager.setAdapter(adapter);
    }

    /**
     * Uses tab positions 0 and 1, so it relies on exactly the two pages added in setupViewPager.
     * Any other count leaves a tab unstyled or makes getTabAt return null.
     */
    private void setupTabs() {

        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getResources().getString(R.string.update_vehicle_weight));
        tabOne.setTypeface(typeface);
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getResources().getString(R.string.vehicle_history));
        tabTwo.setTypeface(typeface);
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_vehicle);
        getSupportActionBar().hide();

        FontUtils.applyTypeface(FontUtils.getRootViewGroup(findViewById(R.id.main_layout)), FontUtils.getMediumTypeface(getApplicationContext()));
        // Loaded before setupTabs, which applies it to both custom tab labels.
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");

        backButton = (ImageView) findViewById(R.id.back_buttom);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    /**
     * Keeps the fragments and titles in two parallel lists, which addFragment keeps the same
     * length, so a position indexes both.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
