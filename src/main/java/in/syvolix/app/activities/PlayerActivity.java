package in.syvolix.app.activities;

/**
 * Class with no members.
 */
public class PlayerActivity {}
