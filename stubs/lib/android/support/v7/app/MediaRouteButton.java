package android.support.v7.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import java.util.List;

/**
 * A plain stand-in for the support library's mediarouter-v7 MediaRouteButton, which no registry
 * here serves. A "Cast" button; a tap offers the routes the MediaRouter knows in a simple chooser,
 * and picking one selects it.
 */
public class MediaRouteButton extends Button implements View.OnClickListener {

	private final MediaRouter mRouter;

	public MediaRouteButton(Context context) {
		this(context, null);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRouter = MediaRouter.getInstance(context);
		setText("Cast");
		// the whole word fits a 40dp button
		setAllCaps(false);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setPadding(0, 0, 0, 0);
		setMinWidth(0);
		setMinimumWidth(0);
		setOnClickListener(this);
	}

	/** Every route the stand-in MediaRouter knows suits any selector, so the chooser lists them all. */
	public void setRouteSelector(MediaRouteSelector selector) {
	}

	@Override
	public void onClick(View view) {
		final List<MediaRouter.RouteInfo> routes = mRouter.getRoutes();
		String[] names = new String[routes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = routes.get(i).getName();
		}
		Activity activity = getActivity();
		AlertDialog chooser = new AlertDialog.Builder(activity)
				.setTitle("Cast to")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRouter.selectRoute(routes.get(which));
					}
				})
				.create();
		chooser.setOwnerActivity(activity);
		chooser.show();
	}

	/** The chooser belongs to the activity the button sits in, whatever themed context wraps it. */
	private Activity getActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		throw new IllegalStateException("The MediaRouteButton's Context is not an Activity.");
	}
}
