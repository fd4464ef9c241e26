/*
 * Draws random items from a "hat" whose entries are stored in the app preferences, and animates
 * the item text and the floating buttons between the no-items, drawing and finished states.
 * setupHatItems rebuilds mItemsMap (key to display text) from preferences, then hands off to
 * pickNextItem, which picks a random key and decides which buttons slide in or out. Discarding
 * removes the current item and marks it chucked in preferences, so later rebuilds keep it out
 * until a restart clears the flags. Text and button transitions are view animations chained
 * through their end callbacks, so one view finishes sliding out before the next slides in. The
 * menu icons run animateMenu before passing a click to the activity, and the refresh icon opens a
 * confirm dialog that restarts the round.
 */
package com.cynebex.hat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;
import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BaseFragment;
import com.cynebex.utils.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HatFragment extends BaseFragment {

    /**
     * Holds preference key to item text; null means no items are configured and an empty map means
     * every item has been discarded this round, the two states pickNextItem tells apart.
     */
    private HashMap<String, String> mItemsMap = null;
    private final Random mRandom = new Random();
    /**
     * A key into mItemsMap rather than the shown text; null while no item is on screen, which the
     * button handlers use to tell drawing from restarting.
     */
    private String mCurrentItem = null;

    private TextView mItemText;
    private FloatingActionButton mReturn;
    private TextView mReturnText;
    private FloatingActionButton mDiscard;
    private FloatingActionButton mRestart;

    private AlertDialog mAlertDialog = null;
    /**
     * Blocks a second restart dialog if the refresh icon is tapped again while one is open; each
     * dialog button resets it.
     */
    private boolean mShowingDialog = false;
    /**
     * Custom action views for the menu, inflated once and reused, so animateMenu always acts on
     * the views attached to the current menu.
     */
    private View mSettingsIcon;
    private View mRefreshIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hat, container, false);
        setHasOptionsMenu(true);

        mItemText = (TextView) view.findViewById(R.id.itemText);

        mReturn = (FloatingActionButton) view.findViewById(R.id.fabHat);
        // Shared by the return and restart buttons: with an item showing it draws again without
        // removing the current item, so the same item can come up again; with none showing it
        // restarts the round and clears chucked flags. It does nothing when no items are
        // configured.
        final View.OnClickListener returnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemsMap != null) {
                    if (mCurrentItem != null) {
                        pickNextItem();
                    } else {
                        setupHatItems(true);
                    }
                }
            }
        };
        mReturn.setOnClickListener(returnClick);

        mReturnText = (TextView) view.findViewById(R.id.fabHatLabel);

        mDiscard = (FloatingActionButton) view.findViewById(R.id.fabDelete);

        mRestart = (FloatingActionButton) view.findViewById(R.id.fabRestart);
        mRestart.setOnClickListener(returnClick);

        // Drops the current item from the map and records it as chucked in preferences, so a
        // rebuild on resume with setupHatItems(false) keeps it out; once the map empties,
        // pickNextItem shows the finished state.
        final View.OnClickListener discardClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemsMap != null) {
                    if (mCurrentItem != null) {
                        mItemsMap.remove(mCurrentItem);
                        ToolBoxApplication.getPrefs().setHatItemChucked(mCurrentItem, true);
                        pickNextItem();
                    }
                }
            }
        };
        mDiscard.setOnClickListener(discardClick);

        return view;
    }

    @Override
    public void fragmentResume() {
        // Reloads on every resume without clearing chucked flags, so discarded items stay out, and
        // lets pickNextItem keep the shown item if it is still in the hat.
        setupHatItems(false);
    }

    @Override
    public void fragmentPause() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An open restart dialog goes with the view, so its window does not outlive the activity.
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {

    }

    /**
     * clearChucked true starts a new round with every stored item back in; false honours the
     * chucked flags by leaving those items out of the map.
     */
    public void setupHatItems(boolean clearChucked) {
        Log.debug("ClearChucked: " + clearChucked);

        Set<String> items = ToolBoxApplication.getPrefs().getHatItems();

        if (items != null && items.size() > 0) {
            Log.debug("Generating items map");
            mItemsMap = new HashMap<>();
            for (String entry : items) {
                String item = ToolBoxApplication.getPrefs().getHatItem(entry);
                // An entry whose stored text is "ERROR" is left out of the map.
                if (!item.equals("ERROR")) {
                    Log.debug("Adding item: " + item);
                    mItemsMap.put(entry, item);
                }
            }

            // Removal goes through the iterator because removing from the map inside this loop
            // would throw ConcurrentModificationException. When clearChucked is set, every flag is
            // reset and nothing is removed.
            Iterator<Map.Entry<String, String>> it = mItemsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                String key = pair.getKey();
                if (clearChucked) {
                    ToolBoxApplication.getPrefs().setHatItemChucked(key, false);
                } else if (ToolBoxApplication.getPrefs().getHatItemChucked(key)) {
                    it.remove();
                }
            }
        } else {
            Log.debug("Cancelled, no items setup");
            // Null rather than an empty map, so pickNextItem shows the no-items text instead of
            // the finished text.
            mItemsMap = null;
        }

        // A restart passes false, forcing a fresh draw and a text animation; a plain resume passes
        // true.
        pickNextItem(!clearChucked);
    }

    private void pickNextItem() {
        pickNextItem(false);
    }

    /**
     * onResume true keeps the current item when it is still present and lets textChange skip an
     * animation for text already on screen.
     */
    private void pickNextItem(boolean onResume) {
        final StringBuilder sb = new StringBuilder("pickNextItem: onResume == " + onResume);

        if (mItemsMap == null) {
            sb.append(", mItemsMap == null");

            mCurrentItem = null;
            textChange(mItemText, getString(R.string.no_items_value), onResume);

            slideOutFab(mReturn);
            slideOutFab(mDiscard);
            slideOutFab(mReturnText);
            slideOutFab(mRestart);
        } else if (mItemsMap.size() <= 0) {
            sb.append(", mItemsMap.size() <= 0");

            mCurrentItem = null;
            textChange(mItemText, getString(R.string.finished_value), onResume);

            slideOutFab(mReturn);
            slideOutFab(mDiscard);
            // Slides the remaining-count label out and then the restart button in, once the
            // label's animation ends.
            slideOutFab(mReturnText, mRestart);
        } else {
            sb.append(", mItemsMap.size > 0");

            final List<String> keys = new ArrayList<>(mItemsMap.keySet());
            final boolean isNull = (mCurrentItem == null);
            final boolean mapContains = mItemsMap.containsKey(mCurrentItem);

            // Keeps the current item only on resume while it is still in the map; otherwise it
            // draws a random index from 0 to size minus one, so with 3 keys the index is 0, 1 or
            // 2, and it may land on the item already shown.
            if (!onResume || isNull || !mapContains) {
                sb.append(", isNull: ").append(isNull).append(", mapContains: ").append(mapContains);
                mCurrentItem = keys.get(mRandom.nextInt(keys.size()));
            }

            textChange(mItemText, mItemsMap.get(mCurrentItem), onResume);
            // The count leaves out the item on screen: with 4 items in the map the label reads 3.
            mReturnText.setText(String.format(getString(R.string.remaining_items_value), mItemsMap.size() - 1));

            slideInFab(mReturn);
            slideInFab(mDiscard);
            // Reverses the finished-state chain: restart slides out, then the remaining-count
            // label slides in.
            slideOutFab(mRestart, mReturnText);
        }

        Log.debug(sb.toString());
    }

    @Override
    public void animateMenu(float value) {
        if (mSettingsIcon != null) {
            float width = mSettingsIcon.getWidth();
            mSettingsIcon.setTranslationX((value * width) / 2);
            mSettingsIcon.setAlpha(1.0f - value);
            mSettingsIcon.setRotation(value * 90);
        }

        if (mRefreshIcon != null) {
            float width = mRefreshIcon.getWidth();
            mRefreshIcon.setTranslationX((value * width) / 2);
            mRefreshIcon.setAlpha(1.0f - value);
            mRefreshIcon.setRotation(value * 90);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated calls from adding the refresh and settings items twice.
        menu.clear();

        final MenuItem refresh = menu.add(Menu.NONE, com.cynebex.utils.R.id.menu_item_refresh, Menu.NONE, getString(R.string.restart_value)).setIcon(com.cynebex.utils.R.drawable.ic_menu_refresh).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final MenuItem settings = menu.add(Menu.NONE, com.cynebex.utils.R.id.menu_item_settings, Menu.NONE, getString(R.string.menu_setting)).setIcon(com.cynebex.utils.R.drawable.ic_menu_settings).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only a fully opaque icon reacts, so taps during the 350 ms animation are
                // ignored; when it ends the activity handles the tapped view's id.
                if (v.getAlpha() == 1.0f) {
                    final ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
                    va.setDuration(350);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            animateMenu(value);
                        }
                    });
                    va.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            final ToolBoxActivity activity = (ToolBoxActivity) ActivityHelper.get();
                            if (activity != null) {
                                activity.onOptionsItemSelected(v.getId());
                            }
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }
                    });

                    va.start();
                }
            }
        };

        // Inflated once; later menu rebuilds reuse the same views and listeners.
        if (mSettingsIcon == null) {
            mSettingsIcon = getActivity().getLayoutInflater().inflate(com.cynebex.utils.R.layout.menu_settings, null);
            mSettingsIcon.setOnClickListener(listener);
        }

        if (mRefreshIcon == null) {
            mRefreshIcon = getActivity().getLayoutInflater().inflate(com.cynebex.utils.R.layout.menu_refresh, null);
            mRefreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The refresh icon opens the restart dialog straight away, without the menu
                    // animation.
                    if (v.getAlpha() == 1.0f) {
                        restartDialog();
                    }
                }
            });
        }

        settings.setActionView(mSettingsIcon);
        refresh.setActionView(mRefreshIcon);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void restartDialog() {
        if (!mShowingDialog) {
            mShowingDialog = true;

            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), com.cynebex.utils.R.style.Theme_Custom_AlertDialog_Light));
            // Not cancelable, so only the two buttons close the dialog, and they are the only
            // places that reset mShowingDialog.
            builder.setCancelable(false);
            builder.setMessage(R.string.hat_restart_dialog_message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    mShowingDialog = false;
                    setupHatItems(true);
                    dialog.dismiss();
                    mAlertDialog = null;
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    mShowingDialog = false;
                    dialog.dismiss();
                    mAlertDialog = null;
                }
            });
            mAlertDialog = builder.create();
            mAlertDialog.show();
            // Button colours are set after show() because the dialog's buttons do not exist before
            // it is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.hat_accent_color));
                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.hat_accent_color));
            }
        }
    }

    private void textChange(final TextView view, final String text, boolean onResume) {
        // Skips the animation only on resume when the view is visible and already shows this text;
        // any other call slides the text out and back in, even when the text is unchanged.
        if (onResume && text.equals(view.getText().toString()) && view.getVisibility() == View.VISIBLE) {
            Log.debug("TextView already visible and showing requested text, not animating");
        } else {
            slideOutView(view, text);
        }
    }

    /**
     * A hidden view gets its text at once and slides in; a visible one slides right by 1.3 of its
     * own width over 500 ms, then is hidden, gets the new text and slides back in from the left.
     * fillAfter holds it off to the right until it is hidden.
     */
    private void slideOutView(final TextView view, final String text) {
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            view.setTranslationX(0);
            view.setText(text);
            slideInView(view);
        } else {
            Animation fadeOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.3f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            fadeOut.setFillAfter(true);
            fadeOut.setFillBefore(true);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                    view.setTranslationX(0);
                    view.setText(text);
                    slideInView(view);
                }
            });

            view.startAnimation(fadeOut);
        }
    }

    private void slideInView(final View view) {
        // Does nothing for a view already visible; visibility is set when the animation starts, so
        // the view appears at its left offset instead of flashing in place.
        if (view.getVisibility() != View.VISIBLE) {
            Animation fadeIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.3f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            fadeIn.setFillAfter(true);
            fadeIn.setFillBefore(true);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            view.startAnimation(fadeIn);
        }
    }

    private void slideOutFab(View fab) {
        slideOutFab(fab, null);
    }

    /**
     * Drops fab by twice its own height over 500 ms, then hides it and slides nextFab in; if fab
     * is already INVISIBLE, nextFab slides in at once.
     */
    private void slideOutFab(final View fab, final View nextFab) {
        if (fab.getVisibility() == View.INVISIBLE) {
            if (nextFab != null) {
                slideInFab(nextFab);
            }
        } else {
            Animation fadeOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
            fadeOut.setFillAfter(true);
            fadeOut.setFillBefore(true);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fab.setVisibility(View.INVISIBLE);
                    if (nextFab != null) {
                        slideInFab(nextFab);
                    }
                }
            });

            fab.startAnimation(fadeOut);
        }
    }

    private void slideInFab(final View fab) {
        // Rises from twice its own height below; a view already visible is left alone, so
        // pickNextItem can ask for buttons that are already showing.
        if (fab.getVisibility() != View.VISIBLE) {
            Animation fadeIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            fadeIn.setFillAfter(true);
            fadeIn.setFillBefore(true);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            fab.startAnimation(fadeIn);
        }
    }
}
