// Stand-in for the chat-message view library's model (a fork of com.github.bassaer:chatmessageview with
// card, feed-card and quick-reply messages, not served): one chat message, made with Message.Builder.
// Its send time is the time it was built; getTimeText() formats it as the library does ("HH:mm").
package com.github.bassaer.chatmessageview.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Message {

    public enum Type {
        TEXT,
        PICTURE,
        CARD,
        FEED_CARD,
        TEXT_ARRAY
    }

    private ChatUser user;
    private boolean right;
    private boolean iconHidden;
    private boolean usernameVisible = true;
    private Type type = Type.TEXT;
    private String text;
    private String pictureUrl;
    private String cardTitle;
    private String cardContent;
    private String phoneNumber;
    private int cardColor;
    private int quickReplyCount;
    private ArrayList<String> quickReplyTitles;
    private ArrayList<String> quickReplyPayloads;
    private String feedTitle;
    private String feedType;
    private String feedMessage;
    private String deliveryTime;
    private String notificationType;
    private String feedImageUrl;
    private String walkinIds;
    private String originalUrl;
    private String shareableLink;
    private String feedUrl;
    private int feedId;
    private final Calendar sendTime = Calendar.getInstance();

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCardContent() {
        return cardContent;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public ArrayList<String> getQuickReplyPayloads() {
        return quickReplyPayloads;
    }

    public String getTimeText() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(sendTime.getTime());
    }

    public static class Builder {

        private final Message message = new Message();

        public Builder setUser(ChatUser user) {
            message.user = user;
            return this;
        }

        public Builder setRight(boolean right) {
            message.right = right;
            return this;
        }

        public Builder hideIcon(boolean hide) {
            message.iconHidden = hide;
            return this;
        }

        public Builder setUsernameVisibility(boolean visible) {
            message.usernameVisible = visible;
            return this;
        }

        public Builder setType(Type type) {
            message.type = type;
            return this;
        }

        public Builder setText(String text) {
            message.text = text;
            return this;
        }

        public Builder setPictureUrl(String pictureUrl) {
            message.pictureUrl = pictureUrl;
            return this;
        }

        public Builder setCardTitle(String cardTitle) {
            message.cardTitle = cardTitle;
            return this;
        }

        public Builder setCardContent(String cardContent) {
            message.cardContent = cardContent;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            message.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setCardColor(int cardColor) {
            message.cardColor = cardColor;
            return this;
        }

        public Builder setQuickReplyCount(int count) {
            message.quickReplyCount = count;
            return this;
        }

        public Builder setQuickReplyTitles(ArrayList<String> titles) {
            message.quickReplyTitles = titles;
            return this;
        }

        public Builder setQuickReplyPayloads(ArrayList<String> payloads) {
            message.quickReplyPayloads = payloads;
            return this;
        }

        public Builder setFeedTitle(String feedTitle) {
            message.feedTitle = feedTitle;
            return this;
        }

        public Builder setFeedType(String feedType) {
            message.feedType = feedType;
            return this;
        }

        public Builder setFeedMessage(String feedMessage) {
            message.feedMessage = feedMessage;
            return this;
        }

        public Builder setDeliveryTime(String deliveryTime) {
            message.deliveryTime = deliveryTime;
            return this;
        }

        public Builder setNotificationType(String notificationType) {
            message.notificationType = notificationType;
            return this;
        }

        public Builder setFeedImageUrl(String feedImageUrl) {
            message.feedImageUrl = feedImageUrl;
            return this;
        }

        public Builder setWalkinIds(String walkinIds) {
            message.walkinIds = walkinIds;
            return this;
        }

        public Builder setOriginalUrl(String originalUrl) {
            message.originalUrl = originalUrl;
            return this;
        }

        public Builder setShareableLink(String shareableLink) {
            message.shareableLink = shareableLink;
            return this;
        }

        public Builder setFeedUrl(String feedUrl) {
            message.feedUrl = feedUrl;
            return this;
        }

        public Builder setFeedId(int feedId) {
            message.feedId = feedId;
            return this;
        }

        public Message build() {
            return message;
        }
    }
}
