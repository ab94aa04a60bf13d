package app.token.view;

/** The token screen, shown inside the register screen */
public final class TokenViewFragment extends ScreenHost {
}
