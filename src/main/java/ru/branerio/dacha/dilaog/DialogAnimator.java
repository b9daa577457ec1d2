/*
 * Fades a dialog's background view in and out with nineoldandroids property animations, and closes
 * the dialog only after its fade-out has finished.
 */
package ru.branerio.dacha.dilaog;

import android.app.Dialog;
import android.view.View;

import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class DialogAnimator {

    /**
     * Анимация появления фона диалога
     */
    public static void animateBgIn(final View bg) {
        // The fade-in starts 300 ms after the call, scheduled through Task.delay, and then runs
        // for 200 ms.
        Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                // Cancelling first stops a fade still running on the same view, such as a
                // dismissal fade, before the new one starts.
                ViewPropertyAnimator.animate(bg).cancel();
                ViewPropertyAnimator.animate(bg).alpha(1f).setDuration(200).start();
            }
        }, 300);

    }


    /**
     * Анимация скрытия диалога
     */
    public static void animateDissmiss(final Dialog dialog, final View bg) {
        ViewPropertyAnimator.animate(bg).cancel();
        ViewPropertyAnimator.animate(bg).alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog closes only when the 200 ms fade-out ends; the start, cancel and
                // repeat callbacks do nothing.
                dialog.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }
}
