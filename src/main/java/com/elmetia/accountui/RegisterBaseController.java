/*
 * Provides the shared base for account registration screens. It builds the view from a subclass
 * layout, optionally placed under an inflated header bar, and wires click and touch feedback for
 * the ids a subclass lists. It drives navigation through the hosting NavigationController.
 * createView runs first and inflates the header only when hasHeader is set; onViewCreated then
 * binds clicks, sets up the back header and passes the subclass its step number. Header contents
 * are held in a HeaderConfig and drawn by applyHeader, which does nothing until headerView exists.
 */
package com.elmetia.accountui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.widget.NavigationController;
import com.elmetia.widget.TouchFeedbackListener;

public abstract class RegisterBaseController extends com.elmetia.widget.ViewController implements OnClickListener
{
	/**
	 * Ids of views in the content layout whose clicks go to this controller's onClick; a null
	 * array, or ids not found in the layout, are skipped.
	 */
	protected abstract int[] getClickableIds();
	/**
	 * Layout resource inflated as the screen body, either on its own or below the header.
	 */
	protected abstract int getLayoutId();
	private HeaderConfig headerConfig;
	private View headerView;
	private Context context;
	/**
	 * Set only by the two-argument constructor and false otherwise; createView reads it to decide
	 * whether a header is built.
	 */
	protected boolean hasHeader;
	public RegisterBaseController(Context context)
	{
		super(context);
		this.context = context;
	}
	
	/**
	 * Header contents, where a zero or negative icon id and a null or empty text both mean the
	 * slot has nothing to show.
	 */
	class HeaderConfig
	{
		int leftIcon;
		int leftLabelRes;
		String leftText;
		View.OnClickListener leftClick;
		int rightIcon;
		int rightIconBg;
		String rightText;
		View.OnClickListener rightClick;
		String title;
	}
	
	public RegisterBaseController(Context context,boolean hasHeader){
		this(context);
		this.hasHeader = hasHeader;
	}
	
	/**
	 * Looks up each id under parentView and gives every view it finds this controller as click
	 * listener plus a new TouchFeedbackListener, so one onClick handles every listed id.
	 */
	private void bindClickListeners(View parentView)
	{
		int[] ids = this.getClickableIds();
		if(ids!=null){
			for (int i : ids) 
			{
				View view = parentView.findViewById(i);
				if(view!=null){
					view.setOnClickListener(this);
					view.setOnTouchListener(new TouchFeedbackListener());
				}
			}
		}
	}
	
	@SuppressLint("ResourceAsColor") 
	private void applyHeader(HeaderConfig header)
	{
		// headerView is set only in createView when hasHeader is true, so without a header this
		// method does nothing.
		if(this.headerView!=null){
			// getHostContext returns the constructor's context, which must be an Activity here or
			// the cast fails.
			Activity activity = (Activity) this.getHostContext();
			ImageView leftIcon   = (ImageView) this.headerView.findViewById(com.elmetia.res.R.ResId.header_left_icon);
			ImageView rightIcon  = (ImageView) this.headerView.findViewById(com.elmetia.res.R.ResId.header_right_icon);
			TextView title	 = (TextView) this.headerView.findViewById(com.elmetia.res.R.ResId.header_title);
			
			LinearLayout leftIconContainer	= (LinearLayout) this.headerView.findViewById(com.elmetia.res.R.ResId.header_left_container);
			TextView leftLabel = (TextView) this.headerView.findViewById(com.elmetia.res.R.ResId.header_left_label);
			TextView editProfile = (TextView)this.headerView.findViewById(com.elmetia.res.R.ResId.header_edit_profile);
			
			// Hidden first and shown again below only when the right icon is the edit drawable.
			editProfile.setVisibility(View.GONE);
			
			// The left side is hidden when there is neither a positive icon id nor non-empty text,
			// and INVISIBLE keeps its space in the layout; for example, leftIcon 0 with leftText
			// "" hides both the icon and the label.
			if(header.leftIcon<=0&&(header.leftText == null||header.leftText.length()==0)){
				leftIcon.setVisibility(View.INVISIBLE);
				leftLabel.setVisibility(View.INVISIBLE);
			}else{
				leftLabel.setVisibility(View.VISIBLE);
				leftIcon.setVisibility(View.VISIBLE);
				if(header.leftIcon>0){
					leftIcon.setImageResource(header.leftIcon);
					leftIcon.setPadding(0, 0, activity.getResources().getDimensionPixelSize(com.elmetia.res.R.ResDimen.header_icon_padding),0);
				}
				// The click is set on both the icon and its container, so a tap anywhere in the
				// container also fires it.
				if(header.leftClick!=null){
					leftIcon.setOnClickListener(header.leftClick);
					leftIcon.setOnTouchListener(new TouchFeedbackListener());
					leftIconContainer.setOnClickListener(header.leftClick);
					leftIconContainer.setOnTouchListener(new TouchFeedbackListener());
				}
			}
			
			if(header.rightIcon<=0&&(header.rightText == null||header.rightText.length()==0)){
				rightIcon.setVisibility(View.INVISIBLE);
			}else{
				// Choosing the edit drawable shows the edit-profile label, which also stops the
				// title from being set further down.
				if(header.rightIcon == com.elmetia.res.R.ResDrawable.header_edit_icon)
				{
					editProfile.setVisibility(View.VISIBLE);
				}
				rightIcon.setVisibility(View.VISIBLE);
				
				if(header.rightIcon>0){
					rightIcon.setImageResource(header.rightIcon);
					int p = activity.getResources().getDimensionPixelSize(com.elmetia.res.R.ResDimen.header_icon_padding);
					rightIcon.setPadding(p, p, p, p);
				}
				
				if(header.rightIconBg>0)
				{
					rightIcon.setBackgroundResource(header.rightIconBg);
				}
				
				if(header.rightClick!=null)
				{
					rightIcon.setOnClickListener(header.rightClick);
					rightIcon.setOnTouchListener(new TouchFeedbackListener());
				}
			}
			// Title text, pixel size and colour are applied only while the edit-profile label is
			// hidden and the title is non-empty; otherwise the layout's own title stays as it is.
			if(editProfile.getVisibility() != View.VISIBLE)
			{
				if(header.title!=null&&header.title.length()>0){
					title.setText(header.title);
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getResources().getDimensionPixelSize(com.elmetia.res.R.ResDimen.header_title_text_size));
					title.setTextColor(activity.getResources().getColor(com.elmetia.res.R.ResColor.header_title_color));
				}
			}

			
		}
	}
	
	
	private View inflateHeader(Context context){
		Activity activity = (Activity) context;
		int id = com.elmetia.res.R.ResLayout.account_header;
		// Inflated with no parent, so the caller must add it to a container itself.
		return activity.getLayoutInflater().inflate(id,null);
	}
	
	/**
	 * Configures a back icon whose click runs goBack, but only when another controller sits below
	 * this one; setHeader repeats that check.
	 */
	private void setupHeader(Context context){
		if(this.canGoBack()){
			HeaderConfig config = new HeaderConfig();
			config.leftIcon = com.elmetia.res.R.ResDrawable.back_icon;
			config.leftLabelRes = com.elmetia.res.R.ResDrawable.back_label;
			config.leftClick = new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// Uses the context passed to setupHeader, which the listener captured when it
					// was created.
					RegisterBaseController.this.goBack(context);
				}
			};
			this.setHeader(config);
		}
	}
	
	protected void onInflated(Activity activity, View contentView){
	}
	
	@Override
	protected void onAttach(Context context)
	{
		super.onAttach(context);
	}
	
	@Override
	protected void onViewCreated(Context context, View contentView) 
	{
		super.onViewCreated(context, contentView);
		// Clicks are bound before the step hook runs, so subclasses can rely on the listeners
		// being in place.
		this.bindClickListeners(contentView);
		this.setupHeader(context);
		
		int step = this.getStep();
		this.onViewCreatedStep(context, contentView, step);
	}
	
	protected void onViewCreatedStep(Context context, View contentView, int step) {
		
	}
	
	/**
	 * Pops with the given animations when this is the top controller and otherwise removes it
	 * without them; does nothing when no navigation controller is attached.
	 */
	public void close(Context context, Animation animEnter, Animation animExit){
		NavigationController host = this.getNavigationController();
		if (host != null) 
		{
			if(host.getTopController()==this){
				host.pop(context, animEnter, animExit);
			}else{
				host.remove(context, this);
			}
		}
	}
	
	public void pushTo(Context context, com.elmetia.widget.ViewController controller){
		Animation enterAnim = com.kryptanium.util.AnimationFactory.create(10);
		Animation exitAnim  = com.kryptanium.util.AnimationFactory.create(9);
		this.getNavigationController().push(context, controller, enterAnim, exitAnim);
	}
	
	/**
	 * Ignored when canGoBack is false or header is null; otherwise the config is stored for
	 * getHeaderConfig and then drawn.
	 */
	public void setHeader(HeaderConfig header){
		if(!this.canGoBack())return;
		if(header!=null){
			this.headerConfig = header;
			this.applyHeader(header);
		}
	}
	
	@Override
	public void enter(Context context) 
	{
		// Right after the base enter, goBack runs, which closes this controller through close.
		super.enter(context);
		this.goBack(context);
	}
	
	public void replace(Context context, com.elmetia.widget.ViewController controller)
	{
		Animation enterAnim = com.kryptanium.util.AnimationFactory.create(14);
		Animation exitAnim  = com.kryptanium.util.AnimationFactory.create(16);
		this.getNavigationController().push(context, controller, enterAnim, exitAnim);
	}
	
	/**
	 * Step passed to onViewCreatedStep; the base returns 0 and subclasses return their own value.
	 */
	protected int getStep(){
		return 0;
	}

	@Override
	protected View createView(Context context) 
	{
		View contentView = null;
		// With a header, builds a full-size vertical LinearLayout that holds the header on top,
		// with the subclass layout inflated straight into it below.
		if(hasHeader){
			LinearLayout containerView = new LinearLayout(context);
			containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			containerView.setOrientation(LinearLayout.VERTICAL);
			
			this.headerView = this.inflateHeader(context);
			containerView.addView(headerView);
			
			((Activity)context).getLayoutInflater().inflate(this.getLayoutId(),containerView);
			
			contentView = containerView;
		}else{
			contentView = ((Activity)context).getLayoutInflater().inflate(this.getLayoutId(),null);
		}
		
		// Header setup and onInflated run only in the header case; onViewCreated later calls
		// setupHeader again, so the back config is applied a second time.
		if(hasHeader){
			this.setupHeader(context);
			this.onInflated((Activity)context, contentView);
		}

		return contentView;
	}
	
	protected Context getHostContext(){
		return this.context;
	}
	
	/**
	 * goBack and goForward both remove this controller through close. They differ only in
	 * animation.
	 */
	public void goBack(Context context)
	{
		Animation enterAnim = com.kryptanium.util.AnimationFactory.create(8);
		Animation exitAnim  = com.kryptanium.util.AnimationFactory.create(11);
		this.close(context,  enterAnim, exitAnim); 
	}
	
	public void goForward(Context context)
	{
		Animation enterAnim = com.kryptanium.util.AnimationFactory.create(16);
		Animation exitAnim  = com.kryptanium.util.AnimationFactory.create(15);
		this.close(context,  enterAnim, exitAnim); 
	}
	
	/**
	 * True when the navigation stack holds more than one controller, so 2 controllers gives true
	 * and 1 gives false; this needs an attached navigation controller.
	 */
	protected boolean canGoBack()
	{
		NavigationController h = this.getNavigationController();
		return h.getControllerCount()>1;
	}
	
	public HeaderConfig getHeaderConfig()
	{
		return headerConfig;
	}
}
