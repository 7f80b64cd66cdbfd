package com.mancj.materialsearchbar;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialSearchBar (com.mancj): a plain bar, built in code, of a back button, a text
 * field (offering the last searches as suggestions), a speech button in speech mode and a menu
 * button once a menu is inflated. The keyboard's search action reports onSearchConfirmed, the back
 * and speech buttons onButtonClicked, and the field gaining or losing focus onSearchStateChanged.
 */
public class MaterialSearchBar extends LinearLayout {
    /**
     * The real bar also has BUTTON_NAVIGATION (2), which this stub lacks.
     */
    public static final int BUTTON_SPEECH = 1;
    public static final int BUTTON_BACK = 3;

    private final AutoCompleteTextView searchEdit;
    private final ImageButton speechButton;
    private final ImageButton menuButton;
    private OnSearchActionListener listener;
    private PopupMenu popupMenu;
    private boolean searchEnabled;

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    public MaterialSearchBar(Context context) {
        this(context, null);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The bar itself can hold focus, so disableSearch can take it from the text field.
        setFocusableInTouchMode(true);

        ImageButton backButton = button(android.R.drawable.ic_menu_close_clear_cancel);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClicked(BUTTON_BACK);
                }
            }
        });

        searchEdit = new AutoCompleteTextView(context);
        searchEdit.setSingleLine(true);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                if (listener != null) {
                    listener.onSearchConfirmed(searchEdit.getText());
                }
                return true;
            }
        });
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSearchState(hasFocus);
            }
        });
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        speechButton = button(android.R.drawable.ic_btn_speak_now);
        speechButton.setVisibility(GONE);
        speechButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClicked(BUTTON_SPEECH);
                }
            }
        });

        menuButton = button(android.R.drawable.ic_menu_more);
        menuButton.setVisibility(GONE);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    private ImageButton button(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void setSearchState(boolean enabled) {
        if (enabled != searchEnabled) {
            searchEnabled = enabled;
            if (listener != null) {
                listener.onSearchStateChanged(enabled);
            }
        }
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    /** Inflates the menu resource into the popup menu the menu button shows. */
    public void inflateMenu(int menuResource) {
        popupMenu = new PopupMenu(getContext(), menuButton);
        popupMenu.inflate(menuResource);
        menuButton.setVisibility(VISIBLE);
    }

    /** The popup menu of the menu button, or null before inflateMenu. */
    public PopupMenu getMenu() {
        return popupMenu;
    }

    /** The text field (for tests: type into it, then onEditorAction(EditorInfo.IME_ACTION_SEARCH)). */
    public EditText getSearchEditText() {
        return searchEdit;
    }

    public void setHint(CharSequence hint) {
        searchEdit.setHint(hint);
    }

    /** In speech mode a speech button is shown, reporting onButtonClicked(BUTTON_SPEECH). */
    public void setSpeechMode(boolean speechMode) {
        speechButton.setVisibility(speechMode ? VISIBLE : GONE);
    }

    public void setCardViewElevation(int elevation) {
        setElevation(elevation);
    }

    /** The searches offered as suggestions while typing. */
    public void setLastSuggestions(List<?> suggestions) {
        // AutoCompleteTextView offers only entries matching the typed text, from two characters
        // on; the real bar lists them in its own dropdown.
        searchEdit.setAdapter(new ArrayAdapter<Object>(getContext(),
                android.R.layout.simple_dropdown_item_1line, new ArrayList<Object>(suggestions)));
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        searchEdit.addTextChangedListener(textWatcher);
    }

    /** Leaves search: clears the text, takes the focus from the field and reports the state off. */
    public void disableSearch() {
        searchEdit.setText("");
        requestFocus();
        setSearchState(false);
    }
}
