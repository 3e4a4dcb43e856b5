package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the game engine's player class, which only the engine itself provides: it holds the
 * activity the engine runs in and, in place of delivering a message to a game object, prints it
 * and records it in {@link #sent} as "gameObject.method: message".
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String> sent = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + ": " + message;
        System.out.println("UnityPlayer.UnitySendMessage " + line);
        sent.add(line);
    }
}
