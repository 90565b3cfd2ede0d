/*
 * Shows an untitled dialog pinned to the top of the screen, where the player types the letters to
 * place from a board square and picks horizontal or vertical direction. squareOnClickOpen opens
 * it: it stores the callback and the square's index, preloads the square's letter and shows the
 * dialog. Submitting by button or Enter packs the trimmed text, that index and the direction into
 * an Entry for onSubmit. It then cancels the dialog, which fires the cancel listener and so calls
 * onCancel as well.
 */
package com.garvaza.tianhai.android.ui.games.board;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.gamedo.Entry;
import com.garvaza.tianhai.android.model.gamedo.Tile;

public class WordsInputDialog extends Dialog {
    private static final String TAG = WordsInputDialog.class.getCanonicalName();
    private Button cancelBtn, submitBtn;
    private EditText wordsInput;
    private ImageButton horizontalBtn, verticalBtn;
    /**
     * Kept across openings, so the dialog reopens with the last chosen direction.
     */
    private boolean isVerticalWords = false;
    private Integer startingPosition = 0;
    private OnActionsCallback dynamicBindingCallback;

    WordsInputDialog(@NonNull Context context) {
        super(context);
        // Runs onCreate now so the views exist before squareOnClickOpen writes to the input field.
        create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_word_input);
        setupUI();
        updateDirectionBtnsUI();

        cancelBtn.setOnClickListener(view -> cancel());
        submitBtn.setOnClickListener(view -> submit());

        horizontalBtn.setOnClickListener(view -> {
            this.isVerticalWords = false;
            this.updateDirectionBtnsUI();
        });
        verticalBtn.setOnClickListener(view -> {
            this.isVerticalWords = true;
            this.updateDirectionBtnsUI();
        });

        wordsInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    submit();
                    // Returning true consumes the key so the field does not also act on it.
                    return true;
                }
                return false;
            }
        });
    }

    private void submit() {
        // Trimming turns a blank square's whitespace preload into an empty string when nothing was
        // typed.
        dynamicBindingCallback.onSubmit(new Entry(wordsInput.getText().toString().trim(), startingPosition, isVerticalWords));
        cancel();
    }

    private void updateDirectionBtnsUI() {
        if(isVerticalWords) {
            horizontalBtn.setImageResource(R.drawable.dialog_horizontial_words_btn);
            verticalBtn.setImageResource(R.drawable.dialog_vertical_words_btn_selected);
        } else {
            horizontalBtn.setImageResource(R.drawable.dialog_horizontial_words_btn_selected);
            verticalBtn.setImageResource(R.drawable.dialog_vertical_words_btn);
        }
    }

    private void setupUI() {
        cancelBtn = findViewById(R.id.main_2_btn);
        submitBtn = findViewById(R.id.main_1_btn);
        wordsInput = findViewById(R.id.words_edit_text);
        horizontalBtn = findViewById(R.id.horizontal_words_btn);
        verticalBtn = findViewById(R.id.vertical_words_btn);

        // Without a window only the view lookups are done; the background, keyboard and position
        // settings are skipped.
        if(getWindow() == null) return;

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Opens the soft keyboard with the dialog, and TOP gravity pins the dialog to the top of
        // the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);
    }

    void squareOnClickOpen(Tile tile, OnActionsCallback dynamicBindingCallback) {
        this.dynamicBindingCallback = dynamicBindingCallback;
        startingPosition = tile.getIndex();
        wordsInput.setText(tile.getWord().toString());
        if (!Character.isWhitespace(tile.getWord())) wordsInput.setSelection(1); // put cursor at end
        this.show();
        findViewById(R.id.words_edit_text).requestFocus();

        // Set on every opening, so the cancel listener always calls the callback passed in most
        // recently.
        this.setOnCancelListener(dialog -> this.dynamicBindingCallback.onCancel());
    }

    interface OnActionsCallback {
        void onSubmit(Entry entry);
        void onCancel();
    }
}
