/*
 * Plain holder for one chat thread's entry: blocked and inactive user lists, name, privacy, video
 * id and chat status.
 */
package com.calnenia.videoApp.pojos.chatting;

import java.util.List;

public class BlockedUser {
    public List<String> blockedUsers;
    public List<String> inactiveUsers;
    public String name;
    public boolean privacy;
    public String videoId;
    public boolean chatStatus;


    public BlockedUser() {
    }
}
