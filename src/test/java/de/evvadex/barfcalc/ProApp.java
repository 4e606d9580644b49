package de.evvadex.barfcalc;

/**
 * The tests' own application for the pro path: the app's class, answering that this is no lite
 * build.
 */
public class ProApp extends BarfCalcApplication {

    @Override
    public boolean isLiteVersion() {
        return false;
    }
}
