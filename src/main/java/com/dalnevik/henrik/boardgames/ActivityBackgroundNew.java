/*
 * Main menu screen that switches among four tabs, each backed by a fragment placed in
 * fragment_container, and shows the player's name, avatar, level bar and points. onCreate fills
 * three parallel lists that the tab methods index by item number minus one, then wires listeners,
 * fetches remote config, checks ad consent and registers with the process lifecycle. Remote config
 * can update a rankings threshold, offer an app update and show a one-time info message. Ad
 * consent is requested only while nothing is stored under "ad_consent", and the user is marked
 * offline whenever the whole app goes to the background.
 */
package com.dalnevik.henrik.boardgames;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.plattysoft.leonids.ParticleSystem;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dalnevik.henrik.boardgames.media.OnlineMatchmaker;
import com.dalnevik.henrik.boardgames.signup.ActivityCompleteRegistration;
import com.dalnevik.henrik.checkers.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityBackgroundNew extends ActivityBaseNew implements LifecycleObserver {
    /**
     * Colours and backgrounds are loaded once in onCreate; resetMenuItems and highlightMenuItem
     * apply them to the tabs.
     */
    private int inactiveTextColor;
    private int activeTextColor;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    /**
     * These are parallel lists: index n - 1 in each refers to menu item n, so onCreate must add
     * the four entries to all three in the same order.
     */
    private ArrayList<ViewGroup> menuLayouts = new ArrayList<>();
    private ArrayList<TextView> menuTexts = new ArrayList<>();
    private ArrayList<View> menuIndicators = new ArrayList<>();
    /**
     * Set by loadConsentForm and read back when the form finishes loading, so that it can be
     * shown.
     */
    public ConsentForm form;

    private static void onMenuButtonClick(ActivityBackgroundNew activity, View view) {
        activity.getShareAction().invoke();
    }

    private static void onSettingsButtonClick(ActivityBackgroundNew activity, View view) {
        activity.openAppStore();
    }

    /**
     * The name "Chess" opens a separate help activity; every other game name shows the shared
     * how-to-play view.
     */
    private static void onLogoClick(ActivityBackgroundNew activity, View view) {
        if ("Chess".equals(activity.getCurrentGameInfo().getName())) {
            activity.startActivity(new Intent(activity, ActivityHelp.class));
        } else {
            HowToPlayKt.showHowToPlay(activity);
        }
    }

    /**
     * Reveals the info panel, which onInfoMessageDismissed hides again.
     */
    private void showInfoMessage(String title, String infoMessage) {
        ConstraintLayout constraintLayout = (ConstraintLayout)findViewById(ViewIds.cl_info_message);
        AppUtilsKt.setVisibleOrGone(constraintLayout, true);
        ((TextView)findViewById(ViewIds.txt_info_title)).setText(title);
        ((TextView)findViewById(ViewIds.txt_info_message)).setText(infoMessage);
    }

    /**
     * Item numbers are 1-based; any n outside 1 to 4 makes the list lookups throw
     * IndexOutOfBoundsException. The active text colour is set after highlightMenuItem because
     * that call first resets every text to the inactive colour.
     */
    private void selectMenuItem(int n) {
        highlightMenuItem(n);
        menuTexts.get(n - 1).setTextColor(activeTextColor);

        // Items 1 and 2 set a fixed title and item 3 shows the mission point total instead. Item 4
        // leaves whatever title was last shown.
        switch(n) {
            case 1:
                showFragment(new OnlineMenuFragment());
                ((TextView)findViewById(ViewIds.txt_menu_title)).setText(getString(R.string.choose_game_mode));
                break;
            case 2:
                showFragment(new TopListFragment());
                ((TextView)findViewById(ViewIds.txt_menu_title)).setText("Top 25");
                break;
            case 3:
                showFragment(new RankingsFragment());
                showMissionPoints();
                break;
            case 4:
                showFragment(new FourthMenuFragment());
        }
    }

    /**
     * Reads the stored "missionPoints" count on each call, so calling it again after the count
     * changes refreshes the title.
     */
    public final void showMissionPoints() {
        ((TextView)findViewById(ViewIds.txt_menu_title)).setText(getString(R.string.you_have) + " " + getString(R.string.mission_points, getIntPref("missionPoints")));
    }

    /**
     * The "subNotifications" flag makes the topic subscription happen only once; while the flag
     * stays set, later calls do nothing.
     */
    private void subscribeNotifications() {
        if(!getBooleanPref("subNotifications"))  {
            FirebaseMessaging.getInstance().subscribeToTopic(getUserId2());
            setBooleanPref("subNotifications", true);
        }
    }

    /**
     * The progress bar works in thousandths of the current level's span. For example, with level
     * thresholds 100 and 200 and myExp 150, numerator 50 over denominator 100 gives 500, a
     * half-full bar. If the two thresholds were equal, the double division would give NaN or
     * infinity, which the int cast turns into 0 or an extreme int value.
     */
    private void updateLevelProgress(boolean animate) {
        ((TextView)findViewById(ViewIds.txt_level)).setText(getString(R.string.level_colon_amount) + " " + getExpLevel());
        ((TextView)findViewById(ViewIds.txt_points)).setText(getString(R.string.points_colon) + " " + getOnlinePoints());

        int myExp = getIntPref("myExp");
        int level = getLevelForExp(myExp);
        int nextLevelExp = getExpForLevel(level + 1);
        int numerator = myExp - getExpForLevel(level);
        int denominator = nextLevelExp - getExpForLevel(level);
        int value = (int)(((double)numerator / (double)denominator) * 1000d);

        // When animated, the bar always climbs from 0 to the value over three seconds, starting
        // fast and easing out.
        if(animate) {
            ObjectAnimator anim = ObjectAnimator.ofInt(
                    (ProgressBar)findViewById(ViewIds.progress_level),
                    "progress",
                    0,
                    value);

        anim.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        anim.setDuration(3000);
        anim.start();
        } else
            ((ProgressBar)findViewById(ViewIds.progress_level)).setProgress(value);
    }

    /**
     * Runs on every resume. A user who is logged in and has a username gets the one-time
     * notification subscription and sees the complete-registration link only while anonymous; any
     * other user is logged out.
     */
    private void refreshRegistrationPrompt() {
        if(isLoggedIn() && hasUsername()) {
            subscribeNotifications();
            TextView textView = (TextView)findViewById(ViewIds.txt_complete_registration);
            AppUtilsKt.setVisibleOrGone(textView, isAnonymous());
        }
        else
            logUserOut(true);
    }

    /**
     * Returns every tab to its unselected look, with all indicators visible, so highlightMenuItem
     * can then mark just one.
     */
    private void resetMenuItems() {
        for(ViewGroup v : menuLayouts)
            v.setBackground(getUnselectedBackground());

        for(View v : menuIndicators)
            v.setVisibility(View.VISIBLE);

        for(TextView t : menuTexts)
            t.setTextColor(getInactiveTextColor());
    }

    /**
     * Fetched values are reused for 9600 seconds before another fetch reaches the server. The
     * listener is registered with this activity, so the Tasks API drops it when the activity stops
     * and no result is applied to a stopped screen.
     */
    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(9600).build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> onRemoteConfigFetched(this, remoteConfig, task));
    }

    /**
     * A failed fetch applies nothing, which leaves the stored threshold and the info message state
     * as they were.
     */
    private static void onRemoteConfigFetched(ActivityBackgroundNew activity, final FirebaseRemoteConfig remoteConfig, Task task) {
        if (task.isSuccessful())
            activity.applyRemoteConfig(remoteConfig);
    }



    /**
     * Sends one burst of 45 stars from the given view, drawn from a pool of 50, each living 2500
     * ms and moving at a random speed between 0.2 and 0.5.
     */
    public final void animateStars(View view) {
        final ParticleSystem starView = new ParticleSystem(this, 50, R.drawable.ic_star_small, 2500L);

        starView.setSpeedRange(0.2F, 0.5F).oneShot(view, 45);
    }

    /**
     * Observes the process lifecycle rather than this activity's, so onAppBackgrounded runs when
     * the whole app leaves the foreground.
     */
    private void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // A menu recreated for a configuration change leaves the process lifecycle to its successor.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isChangingConfigurations())
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    /**
     * The process lifecycle sends ON_STOP only after the app's last started activity stops. The
     * friend status is then set to "Offline" and any active matchmaker is told.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        updateFriendStatus("Offline");
        OnlineMatchmaker matchmaker = Companion.getOnlineMatchmaker();
        if(matchmaker != null)
            matchmaker.onAppBackgrounded();
        // A menu closed meanwhile stops following the app once it has marked the user offline.
        if(isDestroyed())
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    /**
     * Request code 1313 ending with RESULT_OK closes this menu as well; any other result leaves it
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1313 && resultCode == Activity.RESULT_OK)
            finish();
    }

    public final int getInactiveTextColor()   { return this.inactiveTextColor; }
    public final Drawable getUnselectedBackground()  { return this.unselectedBackground; }

    /**
     * Replaces whatever fragment fills fragment_container. The transaction is not added to the
     * back stack, so Back does not return to the previous tab.
     */
    public final void showFragment(Fragment dest) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, dest);
        transaction.commit();
    }

    /**
     * Asks for consent information only while the stored "ad_consent" value is empty. Once
     * ConsentInfoListener or the form stores "npa" or "pa", later calls do nothing.
     */
    public final void checkConsentStatus() {
        String adConsentSetting = getStringPref("ad_consent");
        if ("".equals(adConsentSetting)) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            consentInformation.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, (new ConsentInfoListener(consentInformation, this)));
        }
    }

    /**
     * The form loads asynchronously and is shown from onConsentFormLoaded unless the activity is
     * finishing by then. Closing it stores "npa" for non-personalized consent and "pa" for any
     * other status. If building or loading throws, the exception is dropped and no preference is
     * stored, so the next checkConsentStatus call asks again.
     */
    public final void loadConsentForm() {
        try {
            this.setForm((new ConsentForm.Builder(this, new URL("http://consent.example/"))).withListener((new ConsentFormListener() {
                public void onConsentFormLoaded() {
                    if (!ActivityBackgroundNew.this.isFinishing()) {
                        ActivityBackgroundNew.this.getForm().show();
                    }
                }

                public void onConsentFormOpened() {
                }

                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED)
                        ActivityBackgroundNew.this.setStringPref("ad_consent", "npa");
                    else
                        ActivityBackgroundNew.this.setStringPref("ad_consent", "pa");
                }

                public void onConsentFormError(String errorDescription) {
                }
            })).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build());

            this.getForm().load();
        } catch (Exception exception) {
        }
    }

    public final ConsentForm getForm() {
        return this.form;
    }

    public final void setForm(ConsentForm consentForm) {
        this.form = consentForm;
    }

    /**
     * Resetting first matters: without it the previously selected tab would keep its selected
     * background and hidden indicator. The chosen item is also saved as "currentMenuItem".
     */
    private void highlightMenuItem(int n) {
        resetMenuItems();
        setIntPref("currentMenuItem", n);
        menuLayouts.get(n - 1).setBackground(selectedBackground);
        menuIndicators.get(n - 1).setVisibility(View.INVISIBLE);
    }

    /**
     * Every child of ll_buttons gets a touch listener that dims it while pressed. The settings
     * button is shown and wired only after more than 10 games for a non-anonymous user; otherwise
     * its visibility stays as the layout sets it.
     */
    public final void setupClickListeners() {
        int len = ((LinearLayout)findViewById(ViewIds.ll_buttons)).getChildCount();

        // Child indices run from 0 to len - 1, and the do-while is entered only when the layout
        // has at least one child.
        if(len > 0) {
            int i = 0;
            do {
                int counter = i;
                i = counter + 1;
                final LinearLayout childLayout = findViewById(ViewIds.ll_buttons);
                childLayout.getChildAt(counter).setOnTouchListener((v, event) -> onMenuTouch(v, event));
            } while(i < len);
        }

        ImageView btnMenu = findViewById(ViewIds.img_menu);
        if(btnMenu != null) {
            btnMenu.setOnClickListener(v -> onMenuButtonClick(this, v));
        }

        if(getGamesPlayed() > 10 && !isAnonymous()) {
            ImageView btnSettings = findViewById(ViewIds.img_settings);
            if(btnSettings != null) {
                AppUtilsKt.setVisibleOrGone(btnSettings, true);
            }
            btnSettings = findViewById(ViewIds.img_settings);
            if(btnSettings != null) {
                btnSettings.setOnClickListener(v -> onSettingsButtonClick(this, v));
            }
        }

        ImageView imgLogo = findViewById(ViewIds.img_logo);
        if (imgLogo != null) {
            imgLogo.setOnClickListener(v -> onLogoClick(this, v));
        }
    }

    /**
     * Keys include the current game's name, so each game reads its own values. For "Chess", the
     * threshold comes from "rankings_Chess" and is saved under "Chessthreshold". A missing key
     * reads as 0 and leaves the stored threshold unchanged.
     */
    private void applyRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        int newThreshold = (int)remoteConfig.getLong("rankings_" + getCurrentGameInfo().getName());
        if(newThreshold != 0)
            setIntPref(getCurrentGameInfo().getName() + "threshold", newThreshold);

        Number versionCode = getVersionCode();
        if(versionCode != null) {
            int appVersion = versionCode.intValue();
            int newAppVersion = (int)remoteConfig.getLong("appVersion" + getCurrentGameInfo().getName());
            // The update offer appears only when the remote version is strictly higher than the
            // installed one. The snackbar stays for 7000 ms and its action opens the app store.
            if(newAppVersion > appVersion) {
                final Snackbar snackbar =
                        Snackbar.make((ConstraintLayout)findViewById(ViewIds.cl_root),
                                getString(R.string.new_update_available), 7000);

                snackbar.setAction(getString(R.string.update_caps), v -> onUpdateButtonClick(this, v));
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.green));
                snackbar.show();
            }
        }

        // The latest id is stored even when its message is not shown. Its boolean preference
        // records dismissal, so a message keeps appearing until it is closed once, and a new id
        // shows again. The id "inactive" or an empty message shows nothing.
        String latestInfoId = remoteConfig.getString("info_message_id");
        setStringPref("latest_info_id", latestInfoId);

        if(!getBooleanPref(latestInfoId)) {
            ((ImageView)findViewById(ViewIds.img_close_info)).setOnClickListener(v -> onInfoMessageDismissed(latestInfoId, this, v));
            String title = remoteConfig.getString("info_message_title");
            String infoMessage = remoteConfig.getString("info_message");
            if (!"".equals(infoMessage) && !"inactive".equals(latestInfoId))
                showInfoMessage(title, infoMessage);
        }
    }

    private static void onUpdateButtonClick(ActivityBackgroundNew activity, View v) {
        activity.openAppStore();
    }

    /**
     * Keys the dismissal flag by the message id captured when the listener was set, not by
     * whatever id is stored later.
     */
    private static void onInfoMessageDismissed(String latestInfoId, ActivityBackgroundNew activity, View v) {
        activity.setBooleanPref(latestInfoId, true);

        ConstraintLayout constraintLayout = (ConstraintLayout)activity.findViewById(ViewIds.cl_info_message);
        AppUtilsKt.setVisibleOrGone(constraintLayout, false);
    }

    /**
     * Returns false so the touch is not consumed and clicks still reach the view.
     */
    private static boolean onMenuTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            v.setAlpha(0.5F);

        if (event.getAction() == MotionEvent.ACTION_UP)
            v.setAlpha(1.0F);

        return false;
    }

    /**
     * setContentView must come first because every lookup below reads from that layout. The three
     * lists must be filled before selectMenuItem indexes them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_background_new);
        this.inactiveTextColor = ContextCompat.getColor(this, R.color.darkBlackOpacity);
        this.activeTextColor = ContextCompat.getColor(this, R.color.darkBlack);
        this.selectedBackground = ContextCompat.getDrawable(this, R.drawable.background_menu_pressed);
        this.unselectedBackground = ContextCompat.getDrawable(this,  R.drawable.background_menu_notpressed);
        this.menuLayouts.add(findViewById(ViewIds.ll_menu_1));
        this.menuLayouts.add(findViewById(ViewIds.ll_menu_2));
        this.menuLayouts.add(findViewById(ViewIds.ll_menu_3));
        this.menuLayouts.add(findViewById(ViewIds.cl_menu_4));
        this.menuTexts.add(findViewById(ViewIds.txt_menu_1));
        this.menuTexts.add(findViewById(ViewIds.txt_menu_2));
        this.menuTexts.add(findViewById(ViewIds.txt_menu_3));
        this.menuTexts.add(findViewById(ViewIds.txt_menu_4));
        this.menuIndicators.add(findViewById(ViewIds.view_indicator_1));
        this.menuIndicators.add(findViewById(ViewIds.view_indicator_2));
        this.menuIndicators.add(findViewById(ViewIds.view_indicator_3));
        this.menuIndicators.add(findViewById(ViewIds.view_indicator_4));

        // Each menu entry selects the item at its 1-based position
        int counter = 0;
        Iterator<ViewGroup> iterator = this.menuLayouts.iterator();
        // Gives each layout a click listener with its 0-based position, which onMenuItemClick
        // turns into item number index + 1. Once the iterator is empty, the loop finishes setup
        // and returns.
        while(true) {
            while(true) {
                if(!iterator.hasNext()) {

                    ImageView imgHeader = findViewById(ViewIds.img_header);
                    if(imgHeader != null)
                        imgHeader.setImageResource("Checkers".equals(getCurrentGameInfo().getName()) ? R.drawable.ic_header_checkers : R.drawable.ic_header_chess);

                    ImageView imgLogo = findViewById(ViewIds.img_profile);
                    if(imgLogo != null)
                        imgLogo.setImageResource(getAvatarImage());

                    this.fetchRemoteConfig();
                    // The intent may open a particular tab; without the extra, the first tab is
                    // selected.
                    int currentMenuItem = this.getIntent().getIntExtra("menuItem", 1);
                    this.selectMenuItem(currentMenuItem);
                    this.setupClickListeners();
                    this.checkConsentStatus();
                    this.registerLifecycleObserver();
                    ((TextView)findViewById(ViewIds.txt_complete_registration)).setOnClickListener(v -> onRegistrationClick(this, v));

                    ((TextView)findViewById(ViewIds.txt_player_name)).setText(getUsername());
                    // Set without animation here, so the bar shows its current value straight
                    // away.
                    updateLevelProgress(false);
                    return;
                } else {
                    ViewGroup root = iterator.next();
                    final int index = counter;
                    root.setOnClickListener(v -> onMenuItemClick(this, index, v));
                }
                ++counter;
            }
        }
    }

    private static void onMenuItemClick(ActivityBackgroundNew activity, int index, View view) {
        activity.selectMenuItem(index + 1);
    }

    private static void onRegistrationClick(ActivityBackgroundNew activity, View view) {
        activity.startActivity(new Intent(activity, ActivityCompleteRegistration.class));
    }

    /**
     * Rechecked on every resume, so changes to the login state made while the menu was hidden are
     * picked up.
     */
    protected void onResume() {
        super.onResume();
        this.refreshRegistrationPrompt();
    }
}
