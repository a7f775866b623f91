/*
 * Handles clicks on the close-guard phrase screen. Type 0 closes the activity. Any other type
 * fills the activity's phraseInput with one of the six PHRASES entries and keeps the chosen index
 * in the activity's phraseIndex field.
 */
package com.lorvolia.app;

import android.view.View;

import com.lorvolia.app.util.GuardAppUtils;

import java.util.Random;

public final class CloseGuardClickListener implements View.OnClickListener {
    public final int type;
    public final CloseGuardPhraseActivity activity;

    public CloseGuardClickListener(CloseGuardPhraseActivity closeGuardPhraseActivity, int i) {
        this.type = i;
        this.activity = closeGuardPhraseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CloseGuardPhraseActivity activity = this.activity;
        switch (type) {
            case 0:
                {
                    activity.finish();
                    return;
                }
            default:
                {
                    if (!GuardAppUtils.isRapidClick()) {
                        // First click picks a random phrase, later clicks cycle through them
                        int index = activity.phraseIndex;
                        // A phraseIndex of -1 means no phrase has been shown yet, and nextInt(6)
                        // then yields 0 to 5. Later clicks add one modulo 6, so index 5 wraps to
                        // 0.
                        if (index == -1) {
                            activity.phraseIndex = new Random().nextInt(6);
                        } else {
                            index++;
                            activity.phraseIndex = index % 6;
                        }
                        String phrase = CloseGuardPhraseActivity.PHRASES[activity.phraseIndex];
                        activity.phraseInput.setText(phrase);
                        // Puts the cursor after the last character of the inserted phrase.
                        activity.phraseInput.setSelection(phrase.length());
                    }
                    return;
                }
        }
    }
}
