/*
 * Drives a RecyclerView from a posted Runnable, with a kind code chosen at construction deciding
 * which of two jobs run() does. Kind 0 checks some of the view's layout state and either requests
 * a layout, sets C, or calls p(). Any other kind drains the four pending lists of the view's
 * DefaultItemAnimator into their running batches. Removals fade out at once, while moves and
 * changes wait for the remove duration. Additions wait for the removals plus the longer of the
 * move and change durations. The animator branch then resets s0 on the RecyclerView.
 */
package app.progress;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

import compat.ViewCompatTags;

public final class ItemAnimationRunner implements Runnable {
    /**
     * Kind 0 runs the layout branch; every other value runs the animator branch.
     */
    public final int kind;
    public final RecyclerView recyclerView;

    public ItemAnimationRunner(RecyclerView recyclerView, int kind) {
        this.kind = kind;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        long moveDelay;
        long changeDelay;
        int kind = this.kind;
        RecyclerView recyclerView = this.recyclerView;
        switch (kind) {
            case 0:
                // Nothing happens unless A is true and no layout is already requested. Then y, D
                // and C pick exactly one of three outcomes.
                if (recyclerView.A && !recyclerView.isLayoutRequested()) {
                    if (!recyclerView.y) {
                        recyclerView.requestLayout();
                    } else if (recyclerView.D) {
                        recyclerView.C = true;
                    } else {
                        recyclerView.p();
                    }
                    break;
                }
                break;
            default:
                // A null animator skips all animation work, but s0 is still reset below.
                app.progress.ItemAnimator itemAnimator = recyclerView.R;
                if (itemAnimator != null) {
                    // Only a DefaultItemAnimator is supported here; any other ItemAnimator
                    // subclass makes this cast throw ClassCastException.
                    DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) itemAnimator;
                    ArrayList removals = defaultItemAnimator.pendingRemovals;
                    boolean hasRemovals = !removals.isEmpty();
                    ArrayList moves = defaultItemAnimator.pendingMoves;
                    boolean hasMoves = !moves.isEmpty();
                    ArrayList changes = defaultItemAnimator.pendingChanges;
                    boolean hasChanges = !changes.isEmpty();
                    ArrayList additions = defaultItemAnimator.pendingAdditions;
                    boolean hasAdditions = !additions.isEmpty();
                    // The flags are read before any list is cleared, so later steps can still tell
                    // which kinds of work were pending in this pass.
                    if (hasRemovals || hasMoves || hasAdditions || hasChanges) {
                        Iterator it = removals.iterator();
                        while (it.hasNext()) {
                            AnimatedHolder animatedHolder = (AnimatedHolder) it.next();
                            View view = animatedHolder.itemView;
                            ViewPropertyAnimator animate = view.animate();
                            // Each removal is recorded in removeAnimations as its fade to alpha 0
                            // starts. The AchievementItem listener gets the animator, holder and
                            // view.
                            defaultItemAnimator.removeAnimations.add(animatedHolder);
                            animate.setDuration(defaultItemAnimator.removeDuration).alpha(0.0f).setListener(new AchievementItem(defaultItemAnimator, animatedHolder, animate, view)).start();
                        }
                        // Read once here, this is the delay that moves and changes wait when any
                        // removal was started.
                        long removeDuration = defaultItemAnimator.removeDuration;
                        removals.clear();
                        if (hasMoves) {
                            // The pending list is copied into a fresh batch and then cleared. New
                            // requests can then collect while this batch, kept in movesList, is
                            // animated by AnimatorRunnable kind 0.
                            ArrayList movesBatch = new ArrayList();
                            movesBatch.addAll(moves);
                            defaultItemAnimator.movesList.add(movesBatch);
                            moves.clear();
                            AnimatorRunnable moveRunnable = new AnimatorRunnable(defaultItemAnimator, movesBatch, 0);
                            if (hasRemovals) {
                                View moveView = ((PendingChange) movesBatch.get(0)).holder.itemView;
                                WeakHashMap tagMap = ViewCompatTags.tagMap;
                                // The delayed start is posted on the first moving item's view, so
                                // the batch only needs one posted runnable.
                                moveView.postOnAnimationDelayed(moveRunnable, removeDuration);
                            } else {
                                moveRunnable.run();
                            }
                        }
                        if (hasChanges) {
                            ArrayList changesBatch = new ArrayList();
                            changesBatch.addAll(changes);
                            defaultItemAnimator.changesList.add(changesBatch);
                            changes.clear();
                            // Changes use AnimatorRunnable kind 1 and follow the same delay rule
                            // as moves.
                            AnimatorRunnable changeRunnable = new AnimatorRunnable(defaultItemAnimator, changesBatch, 1);
                            if (hasRemovals) {
                                View changeView = ((ChangeAnimInfo) changesBatch.get(0)).holder.itemView;
                                WeakHashMap tagMap = ViewCompatTags.tagMap;
                                changeView.postOnAnimationDelayed(changeRunnable, removeDuration);
                            } else {
                                changeRunnable.run();
                            }
                        }
                        if (hasAdditions) {
                            ArrayList additionsBatch = new ArrayList();
                            additionsBatch.addAll(additions);
                            defaultItemAnimator.additionsList.add(additionsBatch);
                            additions.clear();
                            AnimatorRunnable addRunnable = new AnimatorRunnable(defaultItemAnimator, additionsBatch, 2);
                            // Additions start at once only when nothing else was pending;
                            // otherwise they wait for the other work to finish.
                            if (hasRemovals || hasMoves || hasChanges) {
                                // Additions wait for removals and the longer of moves and changes
                                long removeDelay = hasRemovals ? removeDuration : 0L;
                                if (hasMoves) {
                                    moveDelay = defaultItemAnimator.moveDuration;
                                } else {
                                    moveDelay = 0L;
                                }
                                if (hasChanges) {
                                    changeDelay = defaultItemAnimator.changeDuration;
                                } else {
                                    changeDelay = 0L;
                                }
                                // For example, removeDuration 120, moveDuration 250 and no changes
                                // gives max(250, 0) + 120 = 370 ms before additions start.
                                long totalDelay = Math.max(moveDelay, changeDelay) + removeDelay;
                                View addView = ((AnimatedHolder) additionsBatch.get(0)).itemView;
                                WeakHashMap tagMap = ViewCompatTags.tagMap;
                                addView.postOnAnimationDelayed(addRunnable, totalDelay);
                            } else {
                                addRunnable.run();
                            }
                        }
                    }
                }
                // s0 is reset for every non-zero kind, whether or not an animator was present or
                // anything was pending.
                recyclerView.s0 = false;
                return;
        }
    }
}
