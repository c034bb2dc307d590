/*
 * Shows the user's VIP rank. It always sets the current badge. For ranks strictly between NONE and
 * BLACK it also shows the next badge, the points needed for the next level and a progress bar.
 * Most values go to the view as named options, and the progress bar is toggled through the value
 * selector. The info button opens the VIP advantages state, but onEnter enables it only when the
 * view factory does not already hold that state id. refreshVipView reads the status from the
 * LoginComponent child looked up in the constructor.
 */
package unnamed;

import java.util.Hashtable;

public class VipStatusComponent extends ComponentWidget<LobbyNavigator, AppMvcController> implements ValueListener {
    /**
     * Looked up once by key in the constructor; the cast assumes that child is a LoginComponent.
     */
    private LoginComponent vipComponent;

    public static final int VIP_BADGE                   = IdGenerator.nextId();
    public static final int INFORMATION_BUTTON          = IdGenerator.nextId();
    public static final int VIP_LEVEL_TEXT              = IdGenerator.nextId();
    public static final int VIP_LEVEL_INFO_TEXT         = IdGenerator.nextId();
    public static final int VIP_PROGRESS_BAR            = IdGenerator.nextId();
    public static final int NEXT_VIP_RANK_IMAGE         = IdGenerator.nextId();


    public static final String PROPERTY_VIP_AVAILABLE  = "propertyVipAvailable";

    public static final String PROPERTY_SET_VIP_TEXT        = "propertySetVipText";
    public static final String PROPERTY_SET_VIP_INFO_TEXT   = "propertySetVipInfoText";

    public static final String PROPERTY_SET_CURRENT_VIP_BADGE  = "propertySetCurrentVipBadge";
    public static final String PROPERTY_SET_NEXT_VIP_BADGE     = "propertySetNextVipBadge";
    public static final String PROPERTY_LINK_TO_BENEFITS        = "property_show_info_button";


    /**
     * Recomputed on every onEnter and checked again on each tap, so taps on a disabled button do
     * nothing.
     */
    private boolean infoEnabled;




    public VipStatusComponent(StateBase state, LobbyNavigator parent, int _enabledVipLabelState) {
        super(state, _enabledVipLabelState, parent);

        vipComponent = (LoginComponent) getChildAt(LoginComponent.COMPONENT_KEY);
    }


    @Override
    public void initView() {
        super.initView();
        ControllerFacade view = getView();

        // Both texts and the button start empty, and the progress bar page is removed until
        // refreshVipView decides whether to show it.
        view.setPageTitle(VIP_LEVEL_TEXT, null);
        view.setPageTitle(VIP_LEVEL_INFO_TEXT, null);
        view.logMessage(INFORMATION_BUTTON, null, null);
        view.removePage(VIP_PROGRESS_BAR);

        getButtons().addValueListener(this);
    }


    @Override
    public void onEnter(int fromId, Object parameters) {
        super.onEnter(fromId, parameters);

        // When the advantages state id is already in the view factory, the info button is
        // disabled, hidden and reported as not linking.
        infoEnabled = !getState().getViewFactory().containsStateId(LobbyNavigator.StateKeys.VIP_ADVANTAGES);

        getButtons().setEnabled(INFORMATION_BUTTON, infoEnabled);
        getButtons().setVisible(INFORMATION_BUTTON, infoEnabled);
        getView().putOption(PROPERTY_LINK_TO_BENEFITS, infoEnabled);

        refreshVipView();
    }



    @Override
    public void onValueChanged(int value) {
        if ( value == INFORMATION_BUTTON && infoEnabled ) {
            getComponent().getStateMachine().openState(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
        }
    }



    public void refreshVipView() {
        VipStatus _vipStatus = vipComponent.getUserSession().getVipStatus();
        // A missing status sets the available flag to false. Only the NONE badge is set, so the
        // rank and info texts keep their earlier values.
        getView().putOption(PROPERTY_VIP_AVAILABLE, _vipStatus != null);

        if (_vipStatus == null) {
            getView().putOption(PROPERTY_SET_CURRENT_VIP_BADGE, VipBadges.getBadgeName(RankTier.NONE, true));

            getValueSelector().setVisible(VIP_PROGRESS_BAR, false);
            return;
        }

        RankTier _curRank = _vipStatus.getRank();
        // A null rank produces an empty highlight after the localized "VIP: " prefix.
        getView().putOption(PROPERTY_SET_VIP_TEXT,
                            getController().getTimeline().getString("loc_vip") + ": " +
                            "<highlight>" + (_curRank != null ? _curRank.toString().toUpperCase() : "") + "</highlight>");

        getView().putOption(PROPERTY_SET_CURRENT_VIP_BADGE, VipBadges.getBadgeName(_curRank, true));

        // Ranks strictly above NONE and strictly below BLACK have a next level. The template fills
        // vip_status with that level's label and next_vip_points with the formatted points still
        // needed.
        if (_curRank != null && _curRank.isBelow(RankTier.BLACK) && _curRank.isAbove(RankTier.NONE)) {
            Hashtable env = new Hashtable();
            env.put("vip_status", "<highlight>" + VipBadges.getVipLabel(_curRank.next()).toUpperCase() + "</highlight>");
            env.put("next_vip_points",
                    getController().getBalanceFormatter().format(_vipStatus.getPointsToNext(), false));

            getView().putOption(PROPERTY_SET_VIP_INFO_TEXT, getController().getTimeline().format("loc_vip_points_to_next_level", env));

            getValueSelector().setVisible(VIP_PROGRESS_BAR, true);
            VipBadges.setVipProgressBar(getValueSelector(), VIP_PROGRESS_BAR, _vipStatus);
            getView().putOption(PROPERTY_SET_NEXT_VIP_BADGE, VipBadges.getBadgeName(_curRank.next(), true));
        }

        else if (_curRank != null && _curRank.equals(RankTier.BLACK)) {
            getView().putOption(PROPERTY_SET_VIP_INFO_TEXT, "<highlight>"  + getController().getTimeline().getString("loc_vip_status_highest") + "</highlight>");

            getValueSelector().setVisible(VIP_PROGRESS_BAR, false);
        }
        else if (_curRank != null && _curRank.equals(RankTier.NONE)) {
            getView().putOption(PROPERTY_SET_VIP_INFO_TEXT, "<highlight>"  + getController().getTimeline().getString("loc_vip_first_purchase") + "</highlight>");

            getValueSelector().setVisible(VIP_PROGRESS_BAR, false);
        }
    }

}
