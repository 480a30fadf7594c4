/*
 * Drives the app's media features through the chat under Robolectric. A typed song, FM or story
 * request is expected to start its first item from the test backend's media path and add a card
 * row of a set type, and "查看更多" opens a list screen where a tapped row plays. Each test gets a
 * fresh Host, launched on MainActivity in setUp and stopped in tearDown. The helpers build media
 * addresses, poll the player's state string and read texts from the top screen or from any shown
 * view. Some tests clear a static Configs entry before relaunching a list screen, to check that
 * the list keeps its size.
 */
package com.pelledor.lunci;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelledor.lunci.activity.FMListActivity;
import com.pelledor.lunci.activity.MainActivity;
import com.pelledor.lunci.activity.MusicListActivity;
import com.pelledor.lunci.util.MediaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
        host.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds the address a file is expected to play from: the backend host, then "media/", the
     * name and ".wav", so media("qingtian") gives host() + "media/qingtian.wav".
     */
    private String media(String file) {
        return host.backend.host() + "media/" + file + ".wav";
    }

    /**
     * True once the player's state string is exactly "[playing] " followed by this address, polled
     * for up to 3000 ms; a paused player or another address keeps it false until the wait ends.
     */
    private boolean plays(String address) {
        return host.waitFor(() -> host.player().equals("[playing] " + address), 3000);
    }

    /**
     * The view under the id must be a TextView on the top activity, or the cast or the getText
     * call throws.
     */
    private String shown(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * Looks at every view Host reports as shown, not only those of the top activity, and needs an
     * exact label match.
     */
    private static boolean shows(String text) {
        for (View view : Host.shownViews()) {
            if (text.equals(Host.label(view))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void songRequestPlaysFirstSongAndShowsCard() {
        ChatTest.type(host, "播放周杰伦的歌");
        assertTrue(plays(media("qingtian")));
        assertEquals(12, ChatTest.lastRow().getType());
        assertTrue(shows("查看更多"));
        assertEquals("晴天", shown(R.id.tv_music_name));
        assertEquals("周杰伦", shown(R.id.tv_music_singer));
        // Tapping the card's button pauses the same address; the button's label changes to the
        // play string, which is polled because the update may come after the tap returns.
        host.tap("bt_music_play");
        assertEquals("[paused] " + media("qingtian"), host.player());
        assertTrue(host.waitFor(() -> shown(R.id.bt_music_play).equals(host.top().getString(R.string.play)), 3000));
    }

    @Test
    public void moreOpensSongListAndRowTapPlaysThatSong() {
        ChatTest.type(host, "播放周杰伦的歌");
        assertTrue(plays(media("qingtian")));
        host.tap("查看更多");
        assertTrue(host.top() instanceof MusicListActivity);
        host.tap("稻香");
        assertTrue(plays(media("daoxiang")));
        // Opened again when no new songs have come, the list is the same.
        int songs = MusicListActivity.mList.size();
        host.back();
        // With MUSIC_INFO cleared, the relaunched list has no new songs, so an mList size equal to
        // before shows that nothing was added or dropped.
        Configs.MUSIC_INFO = null;
        host.launch(MusicListActivity.class);
        assertEquals(songs, MusicListActivity.mList.size());
    }

    @Test
    public void songThatCanNotBeOpenedIsTriedAgain() {
        // Registers an IOException with Robolectric's ShadowMediaPlayer for this exact data
        // source, so setting that URI on a player throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(media("qingtian"))), new IOException("unreachable"));
        assertFalse(MediaUtil.play(media("qingtian")));
        // The exception stays registered, so a second attempt must again report failure.
        assertFalse(MediaUtil.play(media("qingtian")));
    }

    @Test
    public void fmPlaysFirstTrackAndListsTheRest() {
        ChatTest.type(host, "我想听相声");
        assertTrue(plays(media("lunwuguan")));
        assertEquals(19, ChatTest.lastRow().getType());
        host.tap("查看更多");
        assertTrue(host.top() instanceof FMListActivity);
        host.tap("【郭德纲相声集】买面茶");
        assertTrue(plays(media("maimiancha")));
        // The same relaunch check as for songs, but the FM list is held in Configs.FM_LIST, and
        // FM_INFO is the value cleared.
        int tracks = Configs.FM_LIST.size();
        host.back();
        Configs.FM_INFO = null;
        host.launch(FMListActivity.class);
        assertEquals(tracks, Configs.FM_LIST.size());
    }

    @Test
    public void storyRequestPlaysAndItsMoreListsTheStories() {
        ChatTest.type(host, "讲个故事");
        assertTrue(plays(media("xiaohongmao")));
        assertEquals(23, ChatTest.lastRow().getType());
        host.tap("查看更多");
        assertTrue(host.top() instanceof MusicListActivity);
        // A story's more button opens the same MusicListActivity that songs use, and its list must
        // show another story title.
        assertTrue(shows("龟兔赛跑"));
    }

    @Test
    public void spokenControlsActOnThePlayer() {
        // With nothing played yet, a control command gets the no-audio answer instead of acting on
        // the player.
        ChatTest.type(host, "下一首");
        assertEquals("当前没有正在播放的音频", ChatTest.lastRow().getTextRead());
        ChatTest.type(host, "播放周杰伦的歌");
        assertTrue(plays(media("qingtian")));
        // The list screen gives the player its play list, which next and previous go through.
        host.tap("查看更多");
        host.back();
        ChatTest.type(host, "暂停");
        assertTrue(host.waitFor(() -> host.player().equals("[paused] " + media("qingtian")), 3000));
        ChatTest.type(host, "继续播放");
        assertTrue(plays(media("qingtian")));
        ChatTest.type(host, "下一首");
        assertTrue(plays(media("daoxiang")));
        assertEquals("稻香", shown(R.id.tv_music_name));
        ChatTest.type(host, "上一首");
        assertTrue(plays(media("qingtian")));
        // Advances the main looper's clock by three seconds so the shadow player's position moves
        // on; at least 3000 ms of progress is then expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(MediaUtil.getProgress(media("qingtian")) >= 3000);
        ChatTest.type(host, "重新播放");
        // A restart must rewind, so progress drops below 1000 ms within three seconds.
        assertTrue(host.waitFor(() -> MediaUtil.getProgress(media("qingtian")) < 1000, 3000));
        ChatTest.type(host, "停止播放");
        // After a stop the state carries no address, so the later resume has nothing to continue
        // and gets the no-audio answer again.
        assertTrue(host.waitFor(() -> host.player().equals("[stopped]"), 3000));
        ChatTest.type(host, "继续播放");
        assertEquals("当前没有正在播放的音频", ChatTest.lastRow().getTextRead());
    }

    @Test
    public void songOnTheDevicePlays() {
        ChatTest.type(host, "来一首周杰伦的夜曲");
        // A song found on the device plays from the public Music directory, as 夜曲.wav, instead of
        // from the backend.
        assertTrue(plays(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "夜曲.wav").getPath()));
        assertEquals("即将为您播放周杰伦的夜曲", ChatTest.lastRow().getTextRead());
    }
}
