/*
 * Main menu screen: onCreate charges a game that isGameNotFinished reports, wires four menu tabs,
 * the bottom bar and the registration notice, then starts a remote config fetch, ad consent and a
 * one-time friend list conversion. The three menu lists are parallel, with index i holding tab i +
 * 1, and selectMenuItem, showMenuPage and MenuClickListener all rely on that. Most state lives in
 * preferences read and written through inherited helpers. The activity also follows the process
 * lifecycle to mark the user Online or Offline and to notify the matchmaker when the app leaves
 * the foreground.
 */
package com.dalnevik.henrik.boardgames;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dalnevik.henrik.boardgames.media.OnlineMatchmaker;
import com.dalnevik.henrik.boardgames.media.SoundPlayer;
import com.dalnevik.henrik.boardgames.signup.ActivityCompleteRegistration;
import com.dalnevik.henrik.checkers.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ActivityBackground extends ActivityBaseNew implements LifecycleObserver {
   /**
    * Tab background and text colours, loaded once in onCreate; resetMenuStyles applies the default
    * pair to every tab, and selectMenuItem and showMenuPage apply the pressed pair to one tab.
    */
   private Drawable defaultMenuBackground;
   /**
    * Set by loadConsentForm before load() starts, so onConsentFormLoaded can show it through
    * getConsentForm; null until then.
    */
   public ConsentForm form;
   private int defaultTextColor;
   private Drawable pressedMenuBackground;
   private int selectedTextColor;

   private HashMap _$_findViewCache;

   /**
    * Filled in onCreate in tab order, so index i belongs to menu item i + 1; all three lists must
    * hold their four entries in the same order.
    */
   private ArrayList<ViewGroup> menuLayouts = new ArrayList<>();
   private ArrayList<TextView> menuTexts = new ArrayList<>();
   private ArrayList<View> menuDividers = new ArrayList<>();


   /**
    * Checks the lazily created map first and falls back to findViewById, storing the result. A
    * null result is stored too, but null counts as a miss, so it is searched again on the next
    * call. Entries are never cleared, which holds because the layout is set once in onCreate.
    */
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View) this._$_findViewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   /**
    * Observes the process-wide lifecycle rather than this activity's, so ON_START and ON_STOP fire
    * when the whole app enters or leaves the foreground.
    */
   private final void registerLifecycleObserver() {
      LifecycleOwner owner = ProcessLifecycleOwner.get();
      owner.getLifecycle().addObserver(this);
   }

   /**
    * Subscribes to a messaging topic named by the user id at most once, guarded by the
    * subNotifications preference; it runs on every resume but acts only the first time.
    */
   private final void subscribeNotifications() {
      if(!this.getBooleanPref("subNotifications")) {
         FirebaseMessaging.getInstance().subscribeToTopic(this.getUserId2());
         this.setBooleanPref("subNotifications", true);
      }

   }

   /**
    * Applies three independent settings from the activated config: a per-game ranking threshold,
    * an update prompt and a dismissible info banner.
    */
   private final void applyRemoteConfig(final FirebaseRemoteConfig remoteConfig) {
      // The key is per game, e.g. rankings_Chess for a game named Chess. A value of 0, which the
      // library also returns for a missing key, leaves the stored threshold untouched.
      int threshold = (int)remoteConfig.getLong("rankings_" + this.getCurrentGameInfo().getName());
      if(threshold != 0) {
         this.setIntPref(this.getCurrentGameInfo().getName() + "threshold", threshold);
      }

      Number versionCode = this.getVersionCode();
      // The snackbar shows for 7000 ms only when the remote latest_version_new is higher than the
      // installed version code, e.g. 42 > 40; a null version code skips it.
      if(versionCode != null && (int)remoteConfig.getLong("latest_version_new") > versionCode.intValue()) {
         Snackbar snackbar = Snackbar.make((RelativeLayout)this._$_findCachedViewById(ViewIds.rl_root), "New update available!", 7000);
         snackbar.setAction("UPDATE", new View.OnClickListener() {
            public final void onClick(View view) {
               ActivityBackground.this.openAppStore();
            }
         });
         snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.green));
         snackbar.show();
      }

      // The current id is stored whatever its value. Closing the banner records true under a
      // preference keyed by that id, so each id shows until it is closed once, and a new id brings
      // the banner back.
      final String infoId = remoteConfig.getString("info_message_id");
      this.setStringPref("latest_info_id", infoId);
      if(!this.getBooleanPref(infoId)) {
         ((ImageView)this._$_findCachedViewById(ViewIds.img_info_close)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               ActivityBackground.this.setBooleanPref(infoId, true);
               LinearLayout infoLayout = (LinearLayout)ActivityBackground.this._$_findCachedViewById(ViewIds.ll_info_message);
               AppUtilsKt.setVisibleOrGone(infoLayout, false);
            }
         });
         String infoTitle = remoteConfig.getString("info_message_title");
         final String infoMessage = remoteConfig.getString("info_message");
         // An empty text or the id inactive keeps the banner hidden, although the close handler is
         // already attached.
         if(!"".equals(infoMessage) && !"inactive".equals(infoId)) {
            this.showInfoMessage(infoTitle, infoMessage);
         }
      }

   }

   /**
    * Gives the fetch completion listener a way to reach the private applyRemoteConfig.
    */
   public static final void handleRemoteConfig(ActivityBackground activity, FirebaseRemoteConfig remoteConfig) {
      activity.applyRemoteConfig(remoteConfig);
   }

   private final void showInfoMessage(String title, String message) {
      LinearLayout infoLayout = (LinearLayout)this._$_findCachedViewById(ViewIds.ll_info_message);
      AppUtilsKt.setVisibleOrGone(infoLayout, true);
      TextView textView = (TextView)this._$_findCachedViewById(ViewIds.txt_info_title);
      textView.setText(title);
      textView = (TextView)this._$_findCachedViewById(ViewIds.txt_info_message);
      textView.setText(message);
   }

   /**
    * The item is 1-based and must be 1 to 4, because it indexes the parallel lists with item - 1;
    * e.g. item 3 highlights menuLayouts[2] and hides menuDividers[2]. Every tab is reset first, so
    * only one stays pressed, and the choice is saved as currentMenuItem.
    */
   private final void selectMenuItem(int item) {
      this.resetMenuStyles();
      this.setIntPref("currentMenuItem", item);
      View menuView = this.menuLayouts.get(item - 1);
      menuView.setBackground(this.pressedMenuBackground);
      menuView = this.menuDividers.get(item - 1);
      menuView.setVisibility(View.INVISIBLE);
   }

   private final void showMenuPage(int item) {
      this.selectMenuItem(item);
      // This must follow selectMenuItem, whose reset returns every text to the default colour.
      this.menuTexts.get(item - 1).setTextColor(this.selectedTextColor);
      TextView topic;
      // Each case swaps the content fragment and sets the heading; item 3 uses the mission points
      // as its heading, and item 4 leaves the switch and only shows its fragment.
      switch(item) {
         case 1:
         default:
            this.showFragment(new OnlineMenuFragment());
            topic = (TextView)this._$_findCachedViewById(ViewIds.txtTopic);
            topic.setText("Choose game mode");
            return;
         case 2:
            this.showFragment(new TopListFragment());
            topic = (TextView)this._$_findCachedViewById(ViewIds.txtTopic);
            topic.setText("Top 25");
            return;
         case 3:
            this.showFragment(new RankingsFragment());
            this.showMissionPoints();
            return;
         case 4:
      }

      this.showFragment(new FourthMenuFragment());
   }

   /**
    * Fires when the whole app goes to the background. The user is marked offline for friends. A
    * menu closed meanwhile does this once more and then stops following the app.
    */
   @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
   private final void onAppBackgrounded() {
      this.updateFriendStatus("Offline");
      OnlineMatchmaker matchmaker = ActivityBaseNew.Companion.getOnlineMatchmaker();
      if(matchmaker != null) {
         matchmaker.onAppBackgrounded();
      }
      if(this.isDestroyed()) {
         ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
      }

   }

   @OnLifecycleEvent(Lifecycle.Event.ON_START)
   private final void onAppForegrounded() {
      // Pairs with onAppBackgrounded: the status flips back to Online whenever the app returns to
      // the foreground.
      this.updateFriendStatus("Online");
   }

   private final void fetchRemoteConfig() {
      final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
      FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
      // The minimum interval lets the library answer from its cache for 9600 seconds after a fetch
      // instead of going to the network.
      builder.setMinimumFetchIntervalInSeconds(9600L);
      FirebaseRemoteConfigSettings settings = builder.build();
      remoteConfig.setConfigSettingsAsync(settings);
      // The listener is tied to this activity, so it is dropped once the activity stops; stored
      // values are applied only after a successful fetchAndActivate.
      remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
         public final void onComplete(Task<Boolean> task) {
            if(task.isSuccessful()) {
               ActivityBackground.handleRemoteConfig(ActivityBackground.this, remoteConfig);
            }

         }
      });
   }

   /**
    * Builds a form that offers both personalized and non-personalized ads; on close it stores npa
    * for NON_PERSONALIZED and pa for any other status. Any exception while building or loading is
    * caught and ignored, leaving form and ad_consent as they were.
    */
   public final void loadConsentForm() {
      try {
         ConsentForm consentForm = (new ConsentForm.Builder(this, new URL("http://privacy-policy.example/"))).withListener(new ConsentFormListener() {
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
               if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
                  ActivityBackground.this.setStringPref("ad_consent", "npa");
               } else {
                  ActivityBackground.this.setStringPref("ad_consent", "pa");
               }

            }

            public void onConsentFormError(String errorDescription) {
            }

            public void onConsentFormLoaded() {
               // A form that finishes loading after the activity began finishing is not shown.
               if(!ActivityBackground.this.isFinishing()) {
                  ActivityBackground.this.getConsentForm().show();
               }

            }

            public void onConsentFormOpened() {
            }
         }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
         // Assigned before load() because onConsentFormLoaded reads the form back through
         // getConsentForm.
         this.form = consentForm;
         consentForm.load();
      } catch (Exception e) {
         ;
      }
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only an OK result for request 1313 closes this screen as well.
      if(requestCode == 1313 && resultCode == Activity.RESULT_OK) {
         this.finish();
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_background);
      this.setBooleanPref("showBanner", false);
      // When isGameNotFinished is true, the game counts as quit: the per-game online points drop
      // by getPointsLostOnQuit (e.g. 1200 - 30 = 1170), the game is counted, streak and double
      // points reset, and the stats are uploaded.
      if(this.isGameNotFinished()) {
         this.setIntPref(this.getCurrentGameInfo().getName() + "myOnlinePoints", this.getOnlinePoints() - this.getPointsLostOnQuit());
         this.setStringPref("gameFinished", "yes");
         incrementIntPref(this.getCurrentGameInfo().getName() + "myOnlineGames", 1);
         this.setIntPref("gameStreak", 0);
         this.setBooleanPref("doublePoints", false);
         this.uploadGameStats();
      }

      this.defaultTextColor = ContextCompat.getColor(this, R.color.darkBlackOpacity);
      this.selectedTextColor = ContextCompat.getColor(this, R.color.darkBlack);
      this.pressedMenuBackground = ContextCompat.getDrawable(this, R.drawable.background_menu_pressed);
      this.defaultMenuBackground = ContextCompat.getDrawable(this, R.drawable.background_menu_notpressed);
      this.menuLayouts.add((LinearLayout)this._$_findCachedViewById(ViewIds.llMenu1));
      this.menuLayouts.add((LinearLayout)this._$_findCachedViewById(ViewIds.llMenu2));
      this.menuLayouts.add((LinearLayout)this._$_findCachedViewById(ViewIds.llMenu3));
      this.menuLayouts.add((ConstraintLayout)this._$_findCachedViewById(ViewIds.llMenu4));
      this.menuTexts.add((TextView)this._$_findCachedViewById(ViewIds.txtMenu1));
      this.menuTexts.add((TextView)this._$_findCachedViewById(ViewIds.txtMenu2));
      this.menuTexts.add((TextView)this._$_findCachedViewById(ViewIds.txtMenu3));
      this.menuTexts.add((TextView)this._$_findCachedViewById(ViewIds.txtMenu4));
      this.menuDividers.add(this._$_findCachedViewById(ViewIds.menuDivider1));
      this.menuDividers.add(this._$_findCachedViewById(ViewIds.menuDivider2));
      this.menuDividers.add(this._$_findCachedViewById(ViewIds.menuDivider3));
      this.menuDividers.add(this._$_findCachedViewById(ViewIds.menuDivider4));
      TextView currentGameText = (TextView)this._$_findCachedViewById(ViewIds.txt_currentgame);
      if(currentGameText != null) {
         currentGameText.setText(this.getCurrentGameInfo().getName());
      }

      int index = 0;

      ImageView imageView;
      // Each listener gets its zero-based position and MenuClickListener adds 1 to it; menuIndex
      // is a fresh copy on each pass, so every listener keeps its own value.
      for(Iterator<ViewGroup> iterator = this.menuLayouts.iterator(); iterator.hasNext(); ++index) {
         ViewGroup menuLayout = iterator.next();
         int menuIndex = index;

         menuLayout.setOnClickListener(new MenuClickListener(menuIndex, this));
      }

      imageView = (ImageView)this._$_findCachedViewById(ViewIds.img_play);
      if(imageView != null) {
         imageView.setImageResource(this.getCurrentGameInfo().getDiscImage());
      }

      imageView = (ImageView)this._$_findCachedViewById(ViewIds.img_shop);
      if(imageView != null) {
         // getAvatarImage gives the drawable resource id.
         imageView.setImageResource(this.getAvatarImage());
      }

      // Order matters: showMenuPage needs the menu lists filled above, and takes its page from the
      // menuItem intent extra, defaulting to 1. The config fetch and the consent request complete
      // asynchronously later.
      this.fetchRemoteConfig();
      this.showMenuPage(this.getIntent().getIntExtra("menuItem", 1));
      this.setupBottomBar();
      this.requestConsent();
      // If the app is already started, adding the observer replays ON_START at once, so
      // onAppForegrounded marks the user Online right away.
      this.registerLifecycleObserver();
      this.convertFriendList();
      ((TextView)this._$_findCachedViewById(ViewIds.txt_complete_registration)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            Activity activity = ActivityBackground.this;
            activity.startActivity(new Intent(activity, ActivityCompleteRegistration.class));
         }
      });
   }

   /**
    * Releases the shared sound player's pool whenever this activity is destroyed, and loads a fresh
    * one, since the companion keeps this same player for the rest of the process. A menu
    * recreated for a configuration change leaves the process lifecycle to its successor.
    */
   protected void onDestroy() {
      super.onDestroy();
      if(this.isChangingConfigurations()) {
         ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
      }
      SoundPlayer soundPlayer = ActivityBaseNew.Companion.getSoundPlayer();
      if(soundPlayer != null) {
         soundPlayer.release();
         soundPlayer.loadSounds(getApplicationContext());
      }

   }

   protected void onResume() {
      super.onResume();
      // Runs the login and registration check on every return to this screen, not only on
      // creation.
      this.checkRegistrationPrompt();
   }

   /**
    * A logged-out user is sent out at once. Otherwise the registration notice follows
    * isAnonymous, and after more than 3 games its text warns that stats are not saved.
    */
   private final void checkRegistrationPrompt() {
      if(!this.isLoggedIn()) {
         this.logUserOut(true);
      } else {
         this.subscribeNotifications();
         TextView registrationText = (TextView)this._$_findCachedViewById(ViewIds.txt_complete_registration);
         AppUtilsKt.setVisibleOrGone(registrationText, this.isAnonymous());
         if(this.isAnonymous() && this.getGamesPlayed() > 3) {
            registrationText = (TextView)this._$_findCachedViewById(ViewIds.txt_complete_registration);
            registrationText.setText("Complete registration\nYour stats are not saved");
         }
      }

   }

   /**
    * One-time migration guarded by converted-friend-list that runs only while the network is
    * connected; until the flag is set, each onCreate tries again.
    */
   private final void convertFriendList() {
      if(this.isNetworkConnected() && !this.getBooleanPref("converted-friend-list")) {
         DatabaseReference friendsRef = this.getMRootRef().child("usersNew").child(this.getUserId2()).child("friendsNew");

         // A Kotlin function object of arity 1 that observeValue calls with the node's snapshot;
         // invoke forwards to convert and returns Unit.
         final class FriendListConverter extends Lambda implements Function1 {
            FriendListConverter() {
               super(1);
            }

            public Object invoke(Object snapshot) {
               this.convert((com.google.firebase.database.DataSnapshot)snapshot);
               return Unit.INSTANCE;
            }

            public final void convert(com.google.firebase.database.DataSnapshot snapshot) {
               // A null value still sets the flag, so an absent node is not read again; otherwise
               // the map goes to saveOnlineFriends before the flag is set.
               HashMap friends = (HashMap)snapshot.getValue();
               if(friends != null) {
                  ActivityBackground.this.saveOnlineFriends(friends);
                  ActivityBackground.this.setBooleanPref("converted-friend-list", true);
               } else {
                  ActivityBackground.this.setBooleanPref("converted-friend-list", true);
               }

            }
         }

         AppUtilsKt.observeValue(friendsRef, new FriendListConverter());
      }

   }

   /**
    * Returns every tab to its unpressed look.
    */
   private final void resetMenuStyles() {
      Iterator<ViewGroup> layoutIterator = this.menuLayouts.iterator();

      while(layoutIterator.hasNext()) {
         ViewGroup menuLayout = layoutIterator.next();
         menuLayout.setBackground(this.defaultMenuBackground);
      }

      Iterator<View> dividerIterator = this.menuDividers.iterator();

      while(dividerIterator.hasNext()) {
         View divider = dividerIterator.next();
         divider.setVisibility(View.VISIBLE);
      }

      Iterator<TextView> textIterator = this.menuTexts.iterator();

      while(textIterator.hasNext()) {
         TextView menuText = textIterator.next();
         menuText.setTextColor(this.defaultTextColor);
      }

   }

   public final ConsentForm getConsentForm() {
      return this.form;
   }

   public final void requestConsent() {
      // Runs only while the ad_consent preference is empty, so a stored npa or pa skips the
      // network request.
      if("".equals(this.getStringPref("ad_consent"))) {
         final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
         String[] publisherIds = new String[]{"pub-0000000000000000"};
         consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
               // Only UNKNOWN in the EEA or at an unknown location loads the form and returns
               // without storing anything. Every other case stores a value at once, e.g. UNKNOWN
               // outside the EEA stores pa.
               if(consentStatus == ConsentStatus.UNKNOWN) {
                  if(consentInformation.isRequestLocationInEeaOrUnknown()) {
                     ActivityBackground.this.loadConsentForm();
                     return;
                  }
               }

               if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
                  ActivityBackground.this.setStringPref("ad_consent", "npa");
               } else {
                  ActivityBackground.this.setStringPref("ad_consent", "pa");
               }

            }

            // A failure stores nothing, so the request is made again on the next onCreate.
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
         });
      }

   }

   public final void showHowToPlay() {
      Dialog dialog = new Dialog(this, R.style.DialogStyleAnimated);

      View view;
      try {
         view = this.getLayoutInflater().inflate(R.layout.dialog_howtoplay, null);
         dialog.setContentView(view);
         Window window = dialog.getWindow();
         if(window != null) {
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
         }

         TextView howToPlayText = (TextView)view.findViewById(R.id.txt_howtoplay);
         ((ImageView)view.findViewById(R.id.img_howtoplay_close)).setOnClickListener(new DialogDismissListener(dialog));
         howToPlayText.setText(this.getString(HowToPlayKt.getHowToPlayTextRes(this)));
      } catch (Exception e) {
         ;
      }

      dialog.show();
   }

   public final void setupBottomBar() {
      // Every child of the bottom bar gets the shared alpha touch feedback; click actions are
      // attached separately to the individual icons below.
      LinearLayout bottomBar = (LinearLayout)this._$_findCachedViewById(ViewIds.bottom_bar);
      int childCount = bottomBar.getChildCount();

      for(int childIndex = 0; childIndex < childCount; ++childIndex) {
         ((LinearLayout)this._$_findCachedViewById(ViewIds.bottom_bar)).getChildAt(childIndex).setOnTouchListener(TouchAlphaListener.INSTANCE);
      }

      ImageView imageView = (ImageView)this._$_findCachedViewById(ViewIds.img_share);
      if(imageView != null) {
         imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               ActivityBackground.this.getShareAction().invoke();
            }
         });
      }

      // The rate button appears only after more than 10 games, and only for a registered (not
      // anonymous) account.
      if(this.getGamesPlayed() > 10 && !this.isAnonymous()) {
         imageView = (ImageView)this._$_findCachedViewById(ViewIds.img_rate_app);
         if(imageView != null) {
            AppUtilsKt.setVisibleOrGone(imageView, true);
         }

         imageView = (ImageView)this._$_findCachedViewById(ViewIds.img_rate_app);
         if(imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
               public final void onClick(View view) {
                  ActivityBackground.this.openAppStore();
               }
            });
         }
      }

      imageView = (ImageView)this._$_findCachedViewById(ViewIds.img_help);
      if(imageView != null) {
         imageView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               // Only Chess opens the separate help screen; every other game gets the how-to-play
               // dialog.
               if("Chess".equals(ActivityBackground.this.getCurrentGameInfo().getName())) {
                  Activity activity = ActivityBackground.this;
                  activity.startActivity(new Intent(activity, ActivityHelp.class));
               } else {
                  ActivityBackground.this.showHowToPlay();
               }

            }
         });
      }

   }

   /**
    * Reloads getAvatarImage into the shop icon in the same way onCreate does during setup.
    */
   public final void updateShopIcon() {
      ImageView shopIcon = (ImageView)this._$_findCachedViewById(ViewIds.img_shop);
      if(shopIcon != null) {
         shopIcon.setImageResource(this.getAvatarImage());
      }

   }

   /**
    * Fills the heading with the mission_points string, formatted with the stored missionPoints
    * count; showMenuPage uses it for item 3.
    */
   public final void showMissionPoints() {
      TextView topic = (TextView)this._$_findCachedViewById(ViewIds.txtTopic);
      topic.setText(this.getString(R.string.mission_points, new Object[]{this.getIntPref("missionPoints")}));
   }

   public final void showTopicTitle() {
      TextView topic = (TextView)this._$_findCachedViewById(ViewIds.txtTopic);
      topic.setText(this.getUsername());
   }

   /**
    * Static route into the private showMenuPage, used by MenuClickListener.
    */
   public static final void showMenuPageStatic(ActivityBackground activity, int item) {
      activity.showMenuPage(item);
   }

   /**
    * When bit 2 of mask is set, message becomes null and celebrateReward shows no toast; e.g. mask
    * 2 drops the message and mask 0 keeps it. marker is not read.
    */
   public static void celebrateReward$default(ActivityBackground activity, int exp, String message, int mask, Object marker) {
      if((mask & 2) != 0) {
         message = null;
      }

      activity.celebrateReward(exp, message);
   }

   /**
    * Every call animates stars over the heading and adds exp; a toast appears only for a non-null
    * message.
    */
   public final void celebrateReward(int exp, String message) {
      TextView topic = (TextView)this._$_findCachedViewById(ViewIds.txtTopic);
      animateStars(topic);
      addExp(exp);
      if(message != null) {
         this.showToast(message);
      }

   }
}
