// Stand-in for the game engine's activity: initEngine makes a plain FrameLayout the game view
// and the content view; no engine runs.
package Laya;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class LayaActivity extends Activity {

    private FrameLayout gameView;

    public void initEngine() {
        gameView = new FrameLayout(this);
        setContentView(gameView);
    }

    public View getGameView() {
        return gameView;
    }
}
