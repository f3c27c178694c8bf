/*
 * Checks the catalogue actions of RestOpsService. Each list action's JSON extra must parse into a
 * non-empty list. The single-value actions must return the Backend's broadcast name and audio
 * price as strings. An access token the Backend does not know gets the 401 broadcast instead.
 */
package com.valviza.talklive.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valviza.talklive.util.ApiResponseParser;

import org.junit.Test;

public class RestOpsListsTest extends RestOpsTest {

    @Test
    public void catalogueListsReachTheScreens() {
        assertFalse(ApiResponseParser.parseAstrologers(expect("astrologersFetchComplete", "fetchAstrologers", "access_token", "", "type", "BuddyChat")
                .getStringExtra("astrologersListJSON")).isEmpty());
        assertFalse(ApiResponseParser.parseAgents(expect("agentsFetchComplete", "fetchAgents", "access_token", "", "type", "LOVE")
                .getStringExtra("agentsListJSON")).isEmpty());
        assertFalse(ApiResponseParser.parsePackages(expect("packagesFetched", "fetchPackages", "access_token", "", "type", "BuddyChat")
                .getStringExtra("packagesListJSON")).isEmpty());
        assertFalse(ApiResponseParser.parseBroadcasts(expect("gotBroadcastList", "getBroadcastList", "access_token", "")
                .getStringExtra("broadcastListJSON")).isEmpty());
        assertEquals("Evening Aarti", expect("gotBroadcastName", "getBroadcastName", "access_token", "").getStringExtra("name"));
        // getAudioCallPrice is sent with no extras, and the price comes back as the string "12".
        assertEquals("12", expect("gotAudioCallPrice", "getAudioCallPrice").getStringExtra("price"));
    }

    @Test
    public void unknownTokenGets401() {
        // "stale" was never issued by the Backend, so the request gets 401 rather than packages.
        expect("401", "fetchPackages", "access_token", "stale", "type", "BuddyChat");
    }
}
