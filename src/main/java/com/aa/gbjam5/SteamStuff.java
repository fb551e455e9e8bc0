package com.aa.gbjam5;

import com.aa.gbjam5.dal.data.Difficulty;
import com.aa.gbjam5.dal.data.ach.Achievement;

/**
 * Access to the Steam client: achievements, leaderboards and the store page.
 */
public interface SteamStuff
{
    void init();

    void dispose();

    void actFrame();

    void submitTimeToLeaderboard(int level, Difficulty difficulty, int seconds);

    void unlockAchievement(Achievement achievement);

    void flushAchievementsAndStats();

    boolean isSteamAvailable();

    /**
     * @return the user's Steam3 id, or null when Steam is not available.
     */
    String getSteam3Id();

    void openStorePage();

    /**
     * Stand-in for builds without Steam: Steam is never available, achievements and leaderboard
     * submissions are dropped, and the store page opens in the browser.
     */
    class SteamStuffStub implements SteamStuff
    {
        @Override
        public void init()
        {
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public void actFrame()
        {
        }

        @Override
        public void submitTimeToLeaderboard(int level, Difficulty difficulty, int seconds)
        {
        }

        @Override
        public void unlockAchievement(Achievement achievement)
        {
        }

        @Override
        public void flushAchievementsAndStats()
        {
        }

        @Override
        public boolean isSteamAvailable()
        {
            return false;
        }

        @Override
        public String getSteam3Id()
        {
            return null;
        }

        @Override
        public void openStorePage()
        {
            GBJamGame.openStorePage();
        }
    }
}
