package unnamed;

/**
 * Shared by the canvas and the menu: vibrateEnabled is kept equal to MenuScreen.vibrateEnabled by
 * the options screen, and BowlingWizardMidlet.vibrate() reads it.
 */
public final class Assets
{
  boolean vibrateEnabled = true;
}
