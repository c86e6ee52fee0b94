package com.galnovio.wonderfie.member.loader;

/**
 * Loads the members a member follows, page by page, like FollowerLoader.
 */
public class FollowingLoader extends FollowerLoader {

    /**
     * Pages the same way as FollowerLoader; only the backend action differs.
     */
    public FollowingLoader(String userId) {
        super("member/following", userId);
    }
}
