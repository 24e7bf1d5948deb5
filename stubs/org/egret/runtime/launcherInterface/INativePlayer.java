// Stand-in for the Egret native runtime's player interface (the engine is not available here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    // What the game reaches through an external interface that the app registers.
    interface INativeInterface {
        void callback(String message);
    }
}
