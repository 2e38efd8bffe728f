/*
 * Process-wide singleton that caches the tracked players, loaded once from PlayersOpenHelper on
 * first access and then kept in memory. Every lookup, add and remove goes through getPlayers, so
 * the first call with a Context triggers the load, which also asks FifaDataFetcher for an avatar
 * for each player that has none. Adds and removes write to both the database and the cached list,
 * while changed stats reach the database only when PersistPlayers writes the whole list back.
 * Handles are compared ignoring case. It also holds the currently selected player.
 */
package com.obsavan.fifa14tracker;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class PlayerManager {
    private static PlayerManager _instance;

    /**
     * Null until the first getPlayers call; after that the same list object is returned and
     * changed in place.
     */
    private List<Player> _players;


    public static PlayerManager getInstance() {
        if(_instance == null)
            _instance = new PlayerManager();
        return _instance;
    }

    private PlayerManager() {

    }

    /**
     * Resets points on the cached objects, then writes the whole list back so the reset survives a
     * restart.
     */
    public void ResetStoredPlayerPointsAndStats(Context context)
    {
        List<Player> players = getPlayers(context);
        for(Player player : players)
            player.resetPoints();
        PersistPlayers(context);
    }

    public List<Player> getPlayers(Context context) {
        // Loaded only once, so rows changed in the database by other code are not picked up
        // afterwards.
        if (_players == null) {
            _players = PlayersOpenHelper.getInstance(context).getPlayers();
            for(Player player : _players)
            {
                try {
                    // Only players with no stored avatar URL reach the fetcher; a network or URL
                    // failure is printed and the loop moves on to the next player.
                    if(player.avatarUrl == null)
                        FifaDataFetcher.GetInstance().GetAvatarForPlayer(player);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return _players;
    }

    /**
     * Returns false without writing anything when a player with the same handle, ignoring case, is
     * already cached; platform is not compared, so "Foo" on one platform blocks "foo" on another.
     */
    public boolean addPlayer(Player playerToAdd, Context context) {
        if (!playerAlreadyAdded(playerToAdd, context)) {
            PlayersOpenHelper.getInstance(context).addPlayer(playerToAdd);
            this.getPlayers(context).add(playerToAdd);
            return true;
        } else
            return false;
    }

    public String getPlatformForPlayer(String playerHandle, Context context) {
        Player player = this.getPlayerByHandle(playerHandle, context);
        return player != null ? player.platform : null;
    }

    private boolean playerAlreadyAdded(Player playerToTest, Context context) {
        for(Player existingPlayer : getPlayers(context))
        {
            if (playerToTest.handle.equalsIgnoreCase(existingPlayer.handle))
                return true;
        }
        return false;
    }

    /**
     * Rewrites DATA for every cached player; the helper matches rows by handle and platform.
     */
    public void PersistPlayers(Context context) {
        PlayersOpenHelper.getInstance(context).updatePlayers(getPlayers(context));
    }

    /**
     * Clears the database row, the cached entry (found by the list's equals) and
     * FifaDataProvider's data for the handle.
     */
    public void removePlayer(Player playerToRemove, Context context) {
        PlayersOpenHelper.getInstance(context).removePlayer(playerToRemove);
        getPlayers(context).remove(playerToRemove);
        FifaDataProvider.Instance().clearAllDataForPlayer(playerToRemove.handle);
    }

    private Player _currentSelectedPlayer;

    public void set_currentSelectedPlayer(Player player) {
        this._currentSelectedPlayer = player;
    }

    public Player get_currentSelectedPlayer() {
        return _currentSelectedPlayer;
    }

    /**
     * Linear scan returning the first case-insensitive match, or null; playerName must not be
     * null.
     */
    public Player getPlayerByHandle(String playerName, Context context) {
        List<Player> players = getPlayers(context);
        for(Player player : players) {
            if(playerName.equalsIgnoreCase(player.handle))
                return player;
        }
        return null;
    }
}
