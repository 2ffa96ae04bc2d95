/*
 * Stand-in for the game SDK's ad bean (com.leto.game.base.ad.bean.mgc.PlayPercentage): a play
 * checkpoint (0.0 to 1.0 of the video) and the trackers reported when playback reaches it.
 */
package com.leto.game.base.ad.bean.mgc;

import java.util.List;

public class PlayPercentage {
    public double checkpoint;
    public List<String> trackers;
}
