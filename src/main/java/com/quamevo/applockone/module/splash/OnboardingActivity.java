/*
 * Runs a four-page swiped introduction; the last page holds the agreement checkbox and the
 * continue button. The adapter creates one PlaceholderFragment per page with section number
 * position + 1. Each fragment uses that number to pick its text and image and to decide whether
 * the agreement row shows. The page-change listener keeps the four indicator images in step with
 * the selected page and hides frameLayout on the final page. Pressing the button with the box
 * checked opens password creation when no lock is on yet; otherwise it opens the saved lock screen
 * and finishes this activity. setScaledBackground fits each page image to the screen width and
 * crops it to the view's height.
 */
package com.quamevo.applockone.module.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.module.about.PrivacyPolicyActivity;
import com.quamevo.applockone.module.lock.GestureSelfUnlockActivity;
import com.quamevo.applockone.module.lock.NumberSelfUnlockActivity;
import com.quamevo.applockone.module.pwd.CreatePwdActivity;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.utils.ViewInflater;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class OnboardingActivity extends AppCompatActivity {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter pagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    private int currentPage;

    /**
     * The four dots in page order. Dot i is drawn selected when i equals the ViewPager position,
     * so this array's length has to match the adapter's page count of 4, and the last-page test
     * relies on it too.
     */
    private ImageView[] indicators;

    /**
     * Shown on every page except the last; the page listener sets its visibility each time the
     * selected page changes.
     */
    public LinearLayout frameLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes the 1080 by 1920 size pair to ViewInflater; the fragment layouts are inflated
        // with the same pair.
        View contentView = ViewInflater.inflate(this, R.layout.activity_onboarding, 1080, 1920);
        setContentView(contentView);

        // Hides the status bar for the whole introduction.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // The order must follow the pages, because updateIndicators matches array index to page
        // position.
        indicators = new ImageView[]{
                (ImageView) findViewById(R.id.imageViewIndicator0),
                (ImageView) findViewById(R.id.imageViewIndicator1),
                (ImageView) findViewById(R.id.imageViewIndicator2),
                (ImageView) findViewById(R.id.imageViewIndicator3)
        };
        frameLayout = (LinearLayout) findViewById(R.id.frame_lin);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        // onPageSelected fires only on later page changes, so before the first swipe the dots and
        // frameLayout look as the layout defines them.
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateIndicators(position);

                // indicators.length - 1 is 3, the last of the four positions. That page shows the
                // agreement row, so frameLayout is hidden there and shown again on any earlier
                // page.
                if (position == (indicators.length - 1)){
                    frameLayout.setVisibility(View.INVISIBLE);
                }else {
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }

    private void updateIndicators( int position ){
        // Resets every dot on each call so the previously selected one is cleared. E.g. position 2
        // marks dot 2 selected and dots 0, 1 and 3 unselected.
        for( int i = 0; i < indicators.length; i++ ) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.onboarding_indicator_selected : R.drawable.onboarding_indicator_unselected
            );
        }
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments Bundle, so onCreateView can read it
            // back, including when the framework recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View rootView = ViewInflater.inflate(getActivity(),
                    R.layout.fragment_onboarding, container, 1080, 1920);


            LinearLayout linlayout = (LinearLayout) rootView.findViewById(R.id.onborad_lintext);

            final LinearLayout onboardingLin = (LinearLayout) rootView.findViewById(R.id.onboarding_lin);

            TextView textview = (TextView) rootView.findViewById(R.id.lin_text);

            TextView textViewagree = (TextView) rootView.findViewById(R.id.onboarding_agree_tv);

            final Button button = (Button) rootView.findViewById(R.id.onboarding_btn);

            final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.onboarding_check);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.onboarding_img);

            // Only changes the button's background to mirror the checkbox; the click handler
            // checks isChecked again, so a press while unchecked does nothing.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()){
                        button.setBackgroundResource(R.drawable.shape_agree);
                    }else {
                        button.setBackgroundResource(R.drawable.shape_agree2);
                    }
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()){
                        // Defaults to false, so with no saved state the user is sent to create a
                        // password.
                        boolean isAppLockOn =  PrefsHelper.getInstance().getBoolean("app_lock_state", false);
                        if (!isAppLockOn){
                            Intent intent = new Intent(getActivity(), CreatePwdActivity.class);
                            startActivity(intent);
                            // Replaces the default window animation with a fade for the move to
                            // password creation.
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }else {

                            //恢复口令界面
                            int lockType = PrefsHelper.getInstance().getInt("lock_one_type");
                            // A lock_one_type of 0 opens the gesture screen and 1 the number
                            // screen; any other value starts neither, yet the finish below still
                            // runs.
                            if (lockType == 0) {
                                Intent intent = new Intent(getActivity(), GestureSelfUnlockActivity.class);
                                // Both unlock screens receive this app's own package name and the
                                // main-screen lock_from tag, the same extras SplashActivity sends
                                // on its non-finish path.
                                intent.putExtra("lock_package_name", "com.quamevo.applockone");
                                intent.putExtra("lock_from", "lock_from_lock_main_activity");
                                startActivity(intent);
                            } else if (lockType == 1) {
                                Intent intent = new Intent(getActivity(), NumberSelfUnlockActivity.class);
                                intent.putExtra("lock_package_name", "com.quamevo.applockone");
                                intent.putExtra("lock_from", "lock_from_lock_main_activity");
                                startActivity(intent);
                            }

                            // Finishes only on the lock-on path; on the create-password path the
                            // introduction stays in the back stack.
                            getActivity().finish();
                        }

                    }
                }
            });

            textViewagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            });

            // Section numbers 1 to 4 come from getItem's position + 1, and only section 4 shows
            // the agreement row; a number outside 1 to 4 leaves the layout's default text and
            // image.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1 ){
                textview.setText(getResources().getString(R.string.onboarding_text1));

                onboardingLin.setVisibility(View.GONE);

                setScaledBackground(getActivity(),imageView,R.drawable.onboardone);

            }else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2 ){
                textview.setText(getResources().getString(R.string.onboarding_text2));

                onboardingLin.setVisibility(View.GONE);

                setScaledBackground(getActivity(),imageView,R.drawable.onboardtwo);
            }else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3 ){
                textview.setText(getResources().getString(R.string.onboarding_text));

                onboardingLin.setVisibility(View.GONE);

                setScaledBackground(getActivity(),imageView,R.drawable.onboardthree);
            }else if(getArguments().getInt(ARG_SECTION_NUMBER) == 4 ){
                textview.setText(getResources().getString(R.string.onboarding_text3));

                onboardingLin.setVisibility(View.VISIBLE);

                setScaledBackground(getActivity(),imageView,R.drawable.onboardfour);
            }

            return rootView;
        }
    }


    /**
     * Scales the drawable to the display width while keeping its aspect ratio. Before the view
     * draws, it crops equal bands from the top and bottom so the image fits the view's measured
     * height. E.g. a 720x1280 image on a 1080-wide display becomes 1080x1920; in a view 1700 high
     * the offset is (1920-1700)/2 = 110, and 1700 rows are kept.
     */
    public static void setScaledBackground(final Activity activity, final View view, int resId) {
    Point point = new Point();
    WindowManager wm = activity.getWindow().getWindowManager();
    Display display = wm.getDefaultDisplay();
    display.getSize(point);

    Bitmap originBitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
    if (originBitmap != null) {
        final int scaledWidth = point.x;
        // Multiplying by 1.0f makes the division floating-point before rounding; integer division
        // would truncate the ratio.
        final int scaledHeight = Math.round(scaledWidth * originBitmap.getHeight() * 1.0f / originBitmap.getWidth());
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, scaledWidth, scaledHeight, false);

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener is never removed and returns true, so it runs before every draw.
                // Once a crop has been taken and scaledBitmap recycled, this check skips the later
                // passes.
                if (!scaledBitmap.isRecycled()) {
                    int height = view.getMeasuredHeight();
                    int offSetHeight = (scaledBitmap.getHeight() - height) / 2;
                    // Clamped at zero when the view is taller than the image, so the crop starts
                    // at row 0 and keeps the full height.
                    if (offSetHeight < 0) offSetHeight = 0;
                    int cutHeight = scaledBitmap.getHeight() - offSetHeight * 2;
                    // Replaces a non-positive crop height with 1920, since createBitmap rejects a
                    // zero height.
                    if (cutHeight <= 0) cutHeight = 1920;
                    Bitmap cutScaledBitmap = Bitmap.createBitmap(scaledBitmap,
                            0, offSetHeight,
                            scaledBitmap.getWidth(), cutHeight);
                    // Recycles the uncropped bitmap only when createBitmap returned a different
                    // object; recycling the bitmap about to become the background would break
                    // drawing.
                    if (!cutScaledBitmap.equals(scaledBitmap)) {
                        scaledBitmap.recycle();// 释放不用的bitmap，极大的减少内存消耗
                        System.gc();
                    }


                    view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),cutScaledBitmap));
                }

                return true;
            }
        });
    }
}


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps the zero-based pager position to a one-based section number, e.g. position 3 gives
         * section 4, the agreement page.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Must stay equal to the indicators array length; the last-page test in the page listener
         * depends on both being 4.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        /**
         * Titles exist for positions 0 to 3; any other position returns null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
            }
            return null;
        }
    }

    /**
     * Sends the same Activitys and Heart_Retention events to both analytics libraries on every
     * resume. onPause ends the page so each page start has a matching end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, "Onboarding");

        Map<String, String> map = new HashMap<>();

        map.put("ClassName", "OnboardingActivity");

        StatService.onEvent(this, "Activitys", "ClassName", 1, map);

        StatService.onEvent(this, "Heart_Retention", "");

        MobclickAgent.onEvent(this, "Activitys", map);

        MobclickAgent.onEvent(this, "Heart_Retention");

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "Onboarding");
    }




}
