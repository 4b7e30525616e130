package me.velvilio.velvilio.ui.chatroom.input_toolbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.emoji.picker.EmojiPanelListener;

import me.velvilio.velvilio.R;

/**
 * Input row at the bottom of the chat room: attachment buttons (picture, contacts, circle, post, emoji), the
 * text field and the send button. The buttons report to the listener set with
 * setInputToolbarListener; the send button hands the typed text to a SendListener host.
 */
public class ChatRoomInputToolbar extends LinearLayout {

    /**
     * Hosts that send the typed text implement this next to the emoji panel callbacks.
     */
    public interface SendListener {
        void onSendMessage(String text);
    }

    public EmojiPanelListener inputToolbarListener;

    public final EditText chatRoomInputToolbarEditText;
    public final Button chatRoomInputToolbarSendButton;
    public final Button chatRoomInputToolbarPictureButton;
    public final Button chatRoomInputToolbarContactsButton;
    public final Button chatRoomInputToolbarCircleButton;
    public final Button chatRoomInputToolbarPostButton;
    public final Button chatRoomInputToolbarEmojiButton;

    public ChatRoomInputToolbar(Context context) {
        this(context, null);
    }

    public ChatRoomInputToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        chatRoomInputToolbarPictureButton = new Button(context);
        chatRoomInputToolbarPictureButton.setText(R.string._ChatRoom_InputToolbarPicture);
        addView(chatRoomInputToolbarPictureButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        chatRoomInputToolbarContactsButton = new Button(context);
        chatRoomInputToolbarContactsButton.setText(R.string._ChatRoom_ShareContacts);
        addView(chatRoomInputToolbarContactsButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        chatRoomInputToolbarCircleButton = new Button(context);
        chatRoomInputToolbarCircleButton.setText(R.string._ChatRoom_InputToolbarCircle);
        addView(chatRoomInputToolbarCircleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The host opens the post picker from this button.
        chatRoomInputToolbarPostButton = new Button(context);
        chatRoomInputToolbarPostButton.setText(R.string._ChatRoom_InputToolbarPost);
        addView(chatRoomInputToolbarPostButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The host shows or hides the emoji picker from this button.
        chatRoomInputToolbarEmojiButton = new Button(context);
        chatRoomInputToolbarEmojiButton.setText("\uD83D\uDE00");
        addView(chatRoomInputToolbarEmojiButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        chatRoomInputToolbarEditText = new EditText(context);
        chatRoomInputToolbarEditText.setHint(R.string._ChatRoom_InputToolbarHint);
        addView(chatRoomInputToolbarEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        chatRoomInputToolbarSendButton = new Button(context);
        chatRoomInputToolbarSendButton.setText(R.string._ChatRoom_InputToolbarSend);
        chatRoomInputToolbarSendButton.setEnabled(false);
        addView(chatRoomInputToolbarSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The send button is enabled only while there is text that is not all blanks.
        chatRoomInputToolbarEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                chatRoomInputToolbarSendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        // Focusing the field opens the keyboard; the host keeps the last message in view.
        chatRoomInputToolbarEditText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus && inputToolbarListener != null) {
                inputToolbarListener.setPickerEnabled(false);
            }
        });

        chatRoomInputToolbarPictureButton.setOnClickListener(v -> {
            if (inputToolbarListener != null) {
                inputToolbarListener.scrollToTop();
            }
        });
        chatRoomInputToolbarContactsButton.setOnClickListener(v -> {
            if (inputToolbarListener != null) {
                inputToolbarListener.refreshPicker();
            }
        });
        chatRoomInputToolbarCircleButton.setOnClickListener(v -> {
            if (inputToolbarListener != null) {
                inputToolbarListener.closePicker();
            }
        });

        chatRoomInputToolbarSendButton.setOnClickListener(v -> {
            String text = chatRoomInputToolbarEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(text) && inputToolbarListener instanceof SendListener) {
                chatRoomInputToolbarEditText.setText("");
                ((SendListener) inputToolbarListener).onSendMessage(text);
            }
        });
    }

    public void setInputToolbarListener(EmojiPanelListener listener) {
        this.inputToolbarListener = listener;
    }

    public EditText getChatRoomInputToolbarEditText() {
        return chatRoomInputToolbarEditText;
    }

    /**
     * Takes the focus off the text field and hides the soft keyboard.
     */
    public void clearInputFocus() {
        chatRoomInputToolbarEditText.clearFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(chatRoomInputToolbarEditText.getWindowToken(), 0);
        }
    }
}
