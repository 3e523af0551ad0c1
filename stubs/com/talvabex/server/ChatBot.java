// Part of the stand-in for the app's backend (see LocalServer): the chat bot, the backend service that
// answers the app's chat (ChatMessageService) on the Firebase Realtime Database (not available). To each
// message prod/chatBot/user/<user>/androidbot/chat/<timestamp> {msg} without a reply it writes, as that
// message's reply, the JSON array the chat reads: a text line and a job card for each job of the server's
// data whose title or skills name a word of the message, or else a text saying none did with the skills as
// quick replies. The database stand-in lives in the app's process (one per FirebaseApp, listeners called on
// the main looper), so the bot listens on the current one; the server running alone (no Android) has no chat.
package com.talvabex.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ChatBot implements ValueEventListener {
    private static final String USERS = "prod/chatBot/user";
    private static Thread watcher;
    private static volatile ChatBot current;

    private final FirebaseDatabase database;

    private ChatBot(FirebaseDatabase database) { this.database = database; }

    static synchronized void start() {
        if (watcher != null) return;
        try {
            Class.forName("android.os.Looper");
        } catch (ClassNotFoundException e) {
            return;
        }
        watcher = new Thread(ChatBot::watch, "chat-bot");
        watcher.setDaemon(true);
        watcher.start();
    }

    static synchronized void stop() {
        if (watcher != null) watcher.interrupt();
        watcher = null;
        current = null;
    }

    /** Listens on the database of each new FirebaseApp (a new app process under the test host). */
    private static void watch() {
        try {
            while (true) {
                synchronized (ChatBot.class) {
                    if (watcher != Thread.currentThread()) return;
                    try {
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        if (current == null || current.database != database) {
                            current = new ChatBot(database);
                            database.getReference(USERS).addValueEventListener(current);
                        }
                    } catch (IllegalStateException e) {
                        // The app has not started Firebase yet.
                    }
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // Stopped.
        }
    }

    @Override
    public void onDataChange(DataSnapshot users) {
        if (this != current) return;
        for (DataSnapshot user : users.getChildren()) {
            for (DataSnapshot post : user.child("androidbot/chat").getChildren()) {
                Object msg = post.child("msg").getValue();
                if (msg != null && !post.child("reply").exists()) {
                    database.getReference(USERS).child(user.getKey()).child("androidbot/chat").child(post.getKey())
                            .child("reply").setValue(reply(String.valueOf(msg)));
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    private static String reply(String message) {
        Data d = LocalServer.data;
        Set<String> asked = words(message);
        List<Object> items = new ArrayList<>();
        for (Object o : d.jobs) {
            Map<String, Object> job = Json.map(o);
            StringBuilder names = new StringBuilder(Json.str(job.get("name")));
            for (Object skill : Json.list(job.get("skills"))) names.append(' ').append(Json.str(Data.byId(d.skills, skill).get("name")));
            if (Collections.disjoint(asked, words(names.toString()))) continue;
            Map<String, Object> card = Json.obj("title", job.get("name"), "subtitle", job.get("company"),
                    "buttons", List.of(Json.obj("url", "http://jobs.example/j/" + Json.str(job.get("id")))));
            items.add(Json.obj("attachment", Json.obj("payload", Json.obj("elements", List.of(card)))));
        }
        if (!items.isEmpty()) {
            items.add(0, Json.obj("text", "Jobs that match \"" + message + "\":"));
            return Json.write(items);
        }
        List<Object> skills = new ArrayList<>();
        for (Object s : d.skills) skills.add(Json.obj("title", Json.map(s).get("name"), "payload", Json.map(s).get("name")));
        return Json.write(List.of(Json.obj("text", "No jobs match \"" + message + "\". Try a skill:", "quick_replies", skills)));
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }
}
