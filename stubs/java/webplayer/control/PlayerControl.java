// Stand-in for webplayer's PlayerControl: the type PlayerActivity holds (never assigned) and pauses.
package webplayer.control;

public interface PlayerControl {
    void pause();
}
