/*
 * A LinearLayout that inflates the menu bar and lets each screen choose which buttons appear and
 * what they do. A screen calls bindButtons, directly or through bindButtons$default, with one
 * callback per button. Each non-null callback makes its button visible and wires its click, while
 * a null one leaves that button as it was. The hide methods and showGameOverButtons adjust
 * visibility afterwards. Every child lookup goes through _$_findCachedViewById, which remembers
 * findViewById results by id.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.checkers.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MenuField extends LinearLayout {
    /**
     * Map from view id to found View, created on the first lookup rather than in the constructor.
     */
    private HashMap _$_findViewCache;
    /**
     * Only read and written through its accessors in this class.
     */
    private boolean shouldPlayChatSound;

    public final boolean getShouldPlayChatSound() {
        return this.shouldPlayChatSound;
    }

    public final void setShouldPlayChatSound(boolean shouldPlayChatSound) {
        this.shouldPlayChatSound = shouldPlayChatSound;
    }

    public MenuField(Context context) {
        // mask 6 sets bits 2 and 4, so the delegate passes a null attributeSet and a defStyleAttr
        // of 0.
        this(context, null, 0, 6, null);
    }

    public MenuField(Context context, AttributeSet attributeSet) {
        // mask 4 keeps the given attributeSet and replaces only defStyleAttr with 0.
        this(context, attributeSet, 0, 4, null);
    }

    // Applies the default arguments selected by the bits of mask.
    public MenuField(Context context, AttributeSet attributeSet, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public MenuField(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The field has no initializer, so every instance starts with chat sound enabled only
        // through this assignment.
        this.shouldPlayChatSound = true;
        // Attaches the view_menufield children to this layout; every id lookup below depends on
        // this having run.
        inflate(context, R.layout.view_menufield, this);
    }

    public final void hideSettingsButton() {
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.img_settings);
        AppUtilsKt.setVisibleOrGone(imageView, false);
    }

    /**
     * Back, new game, settings and chat keep whatever visibility they had.
     */
    public final void hideInGameButtons() {
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.img_resign);
        AppUtilsKt.setVisibleOrGone(imageView, false);
        ImageView imageView2 = (ImageView) _$_findCachedViewById(ViewIds.img_undo);
        AppUtilsKt.setVisibleOrGone(imageView2, false);
        ImageView imageView3 = (ImageView) _$_findCachedViewById(ViewIds.img_add_friend);
        AppUtilsKt.setVisibleOrGone(imageView3, false);
    }

    /**
     * Bits 1 to 64 of mask map in order to onBack, onAddFriend, onResign, onNewGame, onSettings,
     * onUndo and onChat. Each set bit replaces that argument with null. For example, mask = 5 drops
     * onBack and onResign. marker is ignored.
     */
    public static void bindButtons$default(MenuField menuField, Function0 onBack, Function0 onAddFriend, Function0 onResign, Function0 onNewGame, Function0 onSettings, Function0 onUndo, Function0 onChat, int mask, Object marker) {
        if ((mask & 1) != 0) {
            onBack = null;
        }
        if ((mask & 2) != 0) {
            onAddFriend = null;
        }
        if ((mask & 4) != 0) {
            onResign = null;
        }
        if ((mask & 8) != 0) {
            onNewGame = null;
        }
        if ((mask & 16) != 0) {
            onSettings = null;
        }
        if ((mask & 32) != 0) {
            onUndo = null;
        }
        if ((mask & 64) != 0) {
            onChat = null;
        }
        menuField.bindButtons(onBack, onAddFriend, onResign, onNewGame, onSettings, onUndo, onChat);
    }

    /**
     * Calling again replaces the click listener of each button whose argument is non-null. A null
     * argument neither shows nor hides its button, so a button already visible keeps its earlier
     * listener.
     */
    public final void bindButtons(final Function0<Unit> onBack, final Function0<Unit> onAddFriend, final Function0<Unit> onResign, final Function0<Unit> onNewGame, final Function0<Unit> onSettings, final Function0<Unit> onUndo, final Function0<Unit> onChat) {
        // Each block first makes the button visible, then sets its listener; the same pattern
        // repeats for the six other buttons below.
        if (onBack != null) {
            ImageButton imageButton = (ImageButton) _$_findCachedViewById(ViewIds.btn_back);
            AppUtilsKt.setVisibleOrGone(imageButton, true);
            ((ImageButton) _$_findCachedViewById(ViewIds.btn_back)).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onBack.invoke();
                }
            });
        }
        if (onResign != null) {
            ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.img_resign);
            AppUtilsKt.setVisibleOrGone(imageView, true);
            ((ImageView) _$_findCachedViewById(ViewIds.img_resign)).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onResign.invoke();
                }
            });
        }
        if (onAddFriend != null) {
            ImageView imageView2 = (ImageView) _$_findCachedViewById(ViewIds.img_add_friend);
            AppUtilsKt.setVisibleOrGone(imageView2, true);
            ((ImageView) _$_findCachedViewById(ViewIds.img_add_friend)).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onAddFriend.invoke();
                }
            });
        }
        if (onNewGame != null) {
            ImageView imageView3 = (ImageView) _$_findCachedViewById(ViewIds.img_new);
            AppUtilsKt.setVisibleOrGone(imageView3, true);
            ((ImageView) _$_findCachedViewById(ViewIds.img_new)).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onNewGame.invoke();
                }
            });
        }
        if (onSettings != null) {
            ImageView imageView4 = (ImageView) _$_findCachedViewById(ViewIds.img_settings);
            AppUtilsKt.setVisibleOrGone(imageView4, true);
            ((ImageView) _$_findCachedViewById(ViewIds.img_settings)).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onSettings.invoke();
                }
            });
        }
        if (onUndo != null) {
            ImageView imageView5 = (ImageView) _$_findCachedViewById(ViewIds.img_undo);
            AppUtilsKt.setVisibleOrGone(imageView5, true);
            ((ImageView) _$_findCachedViewById(ViewIds.img_undo)).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onUndo.invoke();
                }
            });
        }
        if (onChat != null) {
            ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(ViewIds.cl_chat);
            AppUtilsKt.setVisibleOrGone(constraintLayout, true);
            ((ConstraintLayout) _$_findCachedViewById(ViewIds.cl_chat)).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The callback runs before the new-message badge is hidden, so it can still
                    // see that the badge was showing.
                    onChat.invoke();
                    MenuField.this.setChatNewVisible(false);
                }
            });
        }
        // The shared touch listener goes on every child of the button row, including buttons left
        // hidden, and is reset on each call.
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.ll_menu_buttons);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((LinearLayout) _$_findCachedViewById(ViewIds.ll_menu_buttons)).getChildAt(i).setOnTouchListener(MenuFieldTouchListener.INSTANCE);
        }
    }

    /**
     * Once a game is over, back stays available and the new game button shows if a screen has
     * bound it.
     */
    public final void showGameOverButtons() {
        AppUtilsKt.setVisibleOrGone(_$_findCachedViewById(ViewIds.btn_back), true);
        // img_new shows only if some listener is attached, so it stays hidden on screens that
        // passed a null onNewGame.
        AppUtilsKt.setVisibleOrGone(_$_findCachedViewById(ViewIds.img_new), _$_findCachedViewById(ViewIds.img_new).hasOnClickListeners());
    }

    public final void hideAddFriendButton() {
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.img_add_friend);
        AppUtilsKt.setVisibleOrGone(imageView, false);
    }

    /**
     * Also hidden by the chat click listener set in bindButtons.
     */
    public final void setChatNewVisible(boolean visible) {
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.txt_chat_new);
        AppUtilsKt.setVisibleOrGone(textView, visible);
    }

    public View _$_findCachedViewById(int i) {
        // Created here rather than in the constructor, so the first lookup builds the map.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // A stored null counts as a miss, so an id not found before is searched for again on every
        // call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        // Stores the result even when findViewById returned null.
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
