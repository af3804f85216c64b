package com.unity3d.player;

/**
 * Stand-in for Unity's player lifecycle callbacks (the Unity engine is not served here).
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
