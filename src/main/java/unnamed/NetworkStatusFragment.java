/*
 * Shows one ad network's integration status in a single ListView made of up to four sections: five
 * status check rows, an optional test-mode row, and mediation and programmatic placement lists.
 * onViewCreated reuses or creates a NetworkStatusModel cached by network name, populateStatus
 * builds every section adapter, and refreshAdapters picks which sections to concatenate. The
 * fragment observes the model and its TestModeState, so model changes rebuild the section list and
 * test-mode changes update one row. The cached model and its message-bus listeners are released
 * only when the fragment is removed or the activity finishes; plain view teardown just detaches
 * the observers.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.data.TSNetworkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NetworkStatusFragment extends Fragment {

    /**
     * Listeners are kept in fields so the same object passed to addListener or addObserver can be
     * passed again on removal.
     */
    public final Handler.Callback messageCallback = this::showErrorToast;
    public final Observer testModeObserver = this::onTestModeChanged;
    public final Observer stateObserver = this::onStateChanged;

    public ListView listView;

    /**
     * Each section field wraps the adapter beside it with a header and sometimes a footer; the
     * inner adapters are the ones whose data gets refreshed.
     */
    public ListAdapter statusAdapter;
    public ListAdapter mediationSection;
    public PlacementAdapter mediationAdapter;
    public ListAdapter programmaticSection;
    public PlacementAdapter programmaticAdapter;
    /**
     * Both test-mode fields stay null unless the network's status has test mode enabled, which
     * refreshAdapters and updateTestMode check through testModeAdapter.
     */
    public SectionAdapter testModeSection;
    public TestModeAdapter testModeAdapter;

    /**
     * Replaced with a new instance on every refresh rather than edited in place.
     */
    public ConcatAdapter concatAdapter;

    /**
     * Same object stored in NetworkStatusModel.models under the network name; set to null after a
     * real teardown.
     */
    public NetworkStatusModel statusModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fb_fragment_network_status, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Observers are detached on every view destruction, so a destroyed view is never
        // refreshed; the model itself stays cached for the next view.
        statusModel.deleteObserver(stateObserver);
        statusModel.testModeState.deleteObserver(testModeObserver);

        // Release the cached model and its listeners only when the fragment is really going away
        if (isRemoving() || getActivity().isFinishing()) {
            mediationAdapter.clear();
            programmaticAdapter.clear();

            // Dropping the cache entry makes the next opening of this network build a fresh model,
            // so the bus listeners for ids 4, 5 and 8 and the tester's config-changed listener are
            // removed here as well.
            NetworkStatusModel.models.remove(statusModel.networkName);
            MessageBus.removeListener(4, statusModel.messageListener);
            MessageBus.removeListener(5, statusModel.messageListener);
            MessageBus.removeListener(8, statusModel.testModeState.listener);
            PlacementTester placementTester = statusModel.placementTester;
            MediateEndpointRequester mediateEndpointRequester = MediationManager.getInstance().mediateEndpointRequester;
            mediateEndpointRequester.configChangedListeners.remove(placementTester.configChangedListener);
            statusModel = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Error toasts are only shown between onStart and onStop.
        MessageBus.addListener(9, messageCallback);
    }

    @Override
    public void onStop() {
        MessageBus.removeListener(9, messageCallback);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClicked);

        listView = (ListView) view.findViewById(R.id.network_status_info_list);

        // The network name argument is the cache key for the model and the lookup key for its
        // AdapterStatus.
        String networkName = getArguments().getString("NETWORK_NAME");
        NetworkStatusModel model = NetworkStatusModel.models.get(networkName);
        // On a cache miss, the model gets a placement tester, a test-mode state seeded from the
        // repository status, and listeners for ids 4 and 5 before it is cached; on a hit, the
        // existing model and its placements are reused.
        if (model == null) {
            model = new NetworkStatusModel();

            PlacementTester placementTester = PlacementTester.create(networkName);
            model.placementTester = placementTester;
            model.networkName = networkName;
            model.testModeState = new TestModeState(placementTester, AdapterStatusRepository.getInstance().findStatus(networkName));
            MessageBus.addListener(4, model.messageListener);
            MessageBus.addListener(5, model.messageListener);

            NetworkStatusModel.models.put(networkName, model);
        }
        statusModel = model;

        // populateStatus must run first: it creates the adapters and sections that refreshAdapters
        // and updateTestMode fill, and it needs listView already assigned to inflate header rows.
        populateStatus(view);

        refreshAdapters(statusModel);
        updateTestMode(statusModel.testModeState);

        // Observers are added only after the initial fill, so the first render comes from the
        // calls above.
        statusModel.addObserver(stateObserver);
        statusModel.testModeState.addObserver(testModeObserver);

        listView.setAdapter(concatAdapter);
    }

    private void onBackClicked(View view) {
        getActivity().getFragmentManager().popBackStack();
    }

    private void onCloseClicked(View view) {
        getActivity().finish();
    }

    /**
     * Builds all section adapters from the network's AdapterStatus but attaches only the status
     * section; placements are filled later by refreshAdapters.
     */
    public final void populateStatus(View parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        ArrayList<ListView.FixedViewInfo> headers = new ArrayList<>(
                createSection(inflater, "Status", getString(R.string.fb_ts_network_integration_status_header)));

        final AdapterStatus status = AdapterStatusRepository.getInstance().findStatus(getArguments().getString("NETWORK_NAME"));
        assert status != null;

        ((TextView) parent.findViewById(R.id.network_name)).setText(status.displayName);

        // Each row takes a title string, an icon, an ok, failure or warning level, a flag for
        // showing a second line, and that second line's text.
        StatusRow row1;
        if (status.configured) {
            row1 = new StatusRow(R.string.fb_ts_network_configuration_ok_first_line, R.drawable.fb_ic_configured_success, StatusRow.RowStatus.ok,
                    true, getString(R.string.fb_ts_network_configuration_second_line));
        } else {
            row1 = new StatusRow(R.string.fb_ts_network_configuration_failed_first_line, R.drawable.fb_ic_configured_failure, StatusRow.RowStatus.failure,
                    true, getString(R.string.fb_ts_network_configuration_second_line));
        }

        StatusRow row2;
        if (status.sdkIntegrated) {
            row2 = new StatusRow(R.string.fb_ts_network_sdk_integrated, R.drawable.fb_ic_sdk_integrated_success, StatusRow.RowStatus.ok,
                    !status.integrationReason.isEmpty(), status.integrationReason);
        } else {
            // For a network whose SDK is not integrated, the second line is null when
            // integrationStatus is null, a clear-text-traffic message for
            // CLEAR_TEXT_PERMITTED_IS_FALSE, and a generic unknown-reason message otherwise.
            String reason = null;
            if (status.integrationStatus != null) {
                reason = getString(R.string.fb_ts_mediation_network_status_unknown_reason);
                if (status.integrationStatus == IntegrationStatus.CLEAR_TEXT_PERMITTED_IS_FALSE) {
                    reason = getString(R.string.fb_ts_mediation_network_status_clear_text_traffic_permitted_false);
                }
                row2 = new StatusRow(R.string.fb_ts_network_sdk_not_integrated, R.drawable.fb_ic_sdk_integrated_failure, StatusRow.RowStatus.failure,
                        true, reason);
            } else {
                row2 = new StatusRow(R.string.fb_ts_network_sdk_not_integrated, R.drawable.fb_ic_sdk_integrated_failure, StatusRow.RowStatus.failure,
                        true, null);
            }
        }

        StatusRow row3;
        if (status.credentialsFound) {
            // Joins credential names with a comma and newline, e.g. ["app_id", "app_key"] gives
            // "app_id,\napp_key"; an empty list leaves the second line hidden.
            StringBuilder sb = new StringBuilder();
            for (String credentialsName : status.credentialNames) {
                if (sb.length() > 0)
                    sb.append(",\n");
                sb.append(credentialsName);
            }
            row3 = new StatusRow(R.string.fb_ts_network_credentials_found, R.drawable.fb_ic_credentials_success, StatusRow.RowStatus.ok,
                    sb.length() > 0, sb.toString());
        } else {
            row3 = new StatusRow(R.string.fb_ts_network_credentials_not_found, R.drawable.fb_ic_credentials_failure, StatusRow.RowStatus.failure,
                    false, null);
        }

        StatusRow row4;
        if (!status.hasMissingActivities()) {
            row4 = new StatusRow(R.string.fb_ts_network_all_activities_present, R.drawable.fb_ic_activities_success, StatusRow.RowStatus.ok,
                    false, null);
        } else {
            row4 = new StatusRow(R.string.fb_ts_network_missing_activities, R.drawable.fb_ic_activities_failure, StatusRow.RowStatus.failure,
                    false, null);
        }

        StatusRow row5;
        if (!status.hasMissingPermissions()) {
            row5 = new StatusRow(R.string.fb_ts_network_all_permissions_present, R.drawable.fb_ic_permissions_success, StatusRow.RowStatus.ok,
                    false, null);
        } else {
            // Missing permissions is only a warning, so unlike the other failed checks it does not
            // make the network not ready.
            row5 = new StatusRow(R.string.fb_ts_network_missing_permissions, R.drawable.fb_ic_permissions_failure, StatusRow.RowStatus.warning,
                    false, null);
        }

        // Display order puts the credentials row before the SDK row.
        List<StatusRow> rows = Arrays.asList(row1, row3, row2, row4, row5);
        StatusRowAdapter adapter = new StatusRowAdapter(inflater, rows);
        ArrayList<ListView.FixedViewInfo> footers = new ArrayList<>();
        statusAdapter = new SectionAdapter(headers, footers, adapter);

        // Ready only when no row is a failure: missing permissions alone keeps placements enabled,
        // while missing activities disables both placement adapters.
        boolean networkReady = true;
        for (StatusRow row : rows) {
            if (row.status == StatusRow.RowStatus.failure) {
                networkReady = false;
                break;
            }
        }

        // The test-mode row's callback calls refresh on the model's TestModeState.
        if (status.testModeEnabled) {
            Runnable refreshCallback = statusModel.testModeState::refresh;
            testModeAdapter = new TestModeAdapter(inflater, refreshCallback, statusModel.testModeState.ready);

            ArrayList<ListView.FixedViewInfo> headers2 = createSection(inflater, "Test Mode", getString(R.string.fb_ts_network_test_mode_header));
            ArrayList<ListView.FixedViewInfo> footers2 = new ArrayList<>();

            testModeSection = new SectionAdapter(headers2, footers2, testModeAdapter);
        }

        mediationAdapter = new PlacementAdapter(inflater);
        mediationAdapter.enabled = networkReady;
        mediationAdapter.notifyDataSetChanged();

        // status.instanceCount is passed to getString, so it holds a string resource id that is
        // formatted into the header.
        headers = createSection(LayoutInflater.from(getActivity()), "Network Instances",
                getString(R.string.fb_ts_network_mediation_placements_header, getString(status.instanceCount)));
        footers = new ArrayList<>();

        mediationSection = new SectionAdapter(headers, footers, mediationAdapter);

        programmaticAdapter = new PlacementAdapter(inflater);
        programmaticAdapter.enabled = networkReady;
        programmaticAdapter.notifyDataSetChanged();

        final Network network = status.network;
        // Networks outside PMN_TESTING_READY_NETWORKS get a footer row under the programmatic
        // section with a testing-disabled message.
        boolean pmnTestingReady = TSNetworkConfig.PMN_TESTING_READY_NETWORKS.contains(network);
        LayoutInflater activityInflater = LayoutInflater.from(getActivity());
        headers = createSection(activityInflater, "Programmatic Network Instances",
                getString(R.string.fb_ts_network_programmatic_placements_header, getString(status.instanceCount)));
        if (pmnTestingReady) {
            footers = new ArrayList<>();
        } else {
            footers = new ArrayList<>(Collections.singleton(
                    createHeaderRow(activityInflater, "PMN Testing disabled", R.layout.fb_row_section_footer,
                            getString(R.string.fb_ts_network_programmatic_testing_disabled))));
        }

        programmaticSection = new SectionAdapter(headers, footers, programmaticAdapter);

        // Until refreshAdapters runs, the list would contain only the status section.
        concatAdapter = new ConcatAdapter();
        concatAdapter.setAdapters(Collections.singletonList(statusAdapter));
    }

    /**
     * Placement lists are shared by reference with the model, while the per-instance state maps
     * are replaced with empty ones on every call, discarding earlier instance states. Empty
     * placement sections are left out: with test mode enabled, two mediation placements and no
     * programmatic ones, the list shows status, test mode and mediation.
     */
    public final void refreshAdapters(NetworkStatusModel statusModel) {
        mediationAdapter.placements = statusModel.mediationPlacements;
        mediationAdapter.instanceStates = new HashMap<>();
        mediationAdapter.notifyDataSetChanged();

        programmaticAdapter.placements = statusModel.programmaticPlacements;
        programmaticAdapter.instanceStates = new HashMap<>();
        programmaticAdapter.notifyDataSetChanged();

        ArrayList<Adapter> sections = new ArrayList<>();
        sections.add(statusAdapter);

        if (testModeAdapter != null) {
            sections.add(testModeSection);
        }

        if (mediationAdapter.placements.size() > 0) {
            sections.add(mediationSection);
        }

        if (programmaticAdapter.placements.size() > 0) {
            sections.add(programmaticSection);
        }

        concatAdapter = new ConcatAdapter();
        concatAdapter.setAdapters(sections);
        listView.setAdapter(concatAdapter);
    }

    public final void updateTestMode(TestModeState testModeState) {
        if (testModeAdapter != null) {
            // The second value is true unless the state is ready and not enabled: ready false
            // gives true, enabled true gives true, ready true with enabled false gives false.
            testModeAdapter.state = Pair.create(testModeState.label, testModeState.enabled || !testModeState.ready);
            testModeAdapter.notifyDataSetChanged();
        }
    }

    public final ArrayList<ListView.FixedViewInfo> createSection(LayoutInflater inflater, String data, String value) {
        return new ArrayList<>(Collections.singleton(createHeaderRow(inflater, data, R.layout.fb_row_section_header, value)));
    }

    /**
     * Inflates into listView without attaching, so listView must be set and the layout's root view
     * must be a TextView; data is the row's label and the row cannot be selected.
     */
    public final ListView.FixedViewInfo createHeaderRow(LayoutInflater inflater, String data, int id, String value) {
        final ListView.FixedViewInfo fvi = listView.new FixedViewInfo();
        fvi.data = data;
        fvi.isSelectable = false;
        fvi.view = inflater.inflate(id, listView, false);
        ((TextView) fvi.view).setText(value);
        return fvi;
    }

    /**
     * Registered only on statusModel, so the observable is always a NetworkStatusModel.
     */
    private void onStateChanged(Observable o, Object arg) {
        refreshAdapters((NetworkStatusModel) o);
    }

    /**
     * Expects msg.obj to be a Pair of network name and error text, shown as "name: error" in a
     * custom toast layout; returning true tells the Handler the message was handled.
     */
    private boolean showErrorToast(Message msg) {
        Pair<String, String> networkNameErrorPair = (Pair<String, String>) msg.obj;
        Activity context = getActivity();
        String errorText = networkNameErrorPair.first + ": " + networkNameErrorPair.second;
        Toast toast = Toast.makeText(context, errorText, Toast.LENGTH_LONG);
        View view = LayoutInflater.from(context).inflate(R.layout.fb_error_toast, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(errorText);
        toast.setView(view);
        toast.show();
        return true;
    }

    /**
     * Registered only on the model's TestModeState, which makes this cast hold.
     */
    private void onTestModeChanged(Observable o, Object arg) {
        updateTestMode((TestModeState) o);
    }

}
