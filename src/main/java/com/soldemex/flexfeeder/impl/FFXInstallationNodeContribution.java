/*
 * Configures up to four flexfeeders from the robot installation screen, plus one extra slot that
 * stands for "no feeder chosen". Each slot is an FFXFeederData that owns an XML-RPC client to a
 * local daemon on its own port, and connects through it to the feeder's remote IP and port. The IP
 * and port fields are first staged in currentIP/currentPort by setFeederIndex or the keyboard
 * callbacks, then copied into a slot and connected by apply. Connection checks run on background
 * threads and push status codes to the view. generateScript turns the active slots into URScript
 * setup code and per-feeder helper functions.
 */
package com.soldemex.flexfeeder.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.feature.Feature;
import com.ur.urcap.api.domain.feature.FeatureContributionModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.userinteraction.RobotPositionCallback2;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementCompleteEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.MovementErrorEvent;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovement;
import com.ur.urcap.api.domain.userinteraction.robot.movement.RobotMovementCallback;
import com.ur.urcap.api.domain.value.robotposition.PositionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.xmlrpc.XmlRpcException;

public class FFXInstallationNodeContribution implements InstallationNodeContribution {

    private static final String POPUPTITLE_KEY = "popuptitle";
    /**
     * Staged IP from the keyboard or from setFeederIndex; it reaches a feeder slot only when apply
     * is called.
     */
    private String currentIP;
    /**
     * Staged port, handled the same way as currentIP.
     */
    private Integer currentPort;
    private static final String ENABLED_KEY = "enabled";
    private static final String REMOTE_NAME_KEY = "remote_name";
    private static final String EXPERT_MODE_KEY = "expert_mode";
    private DataModel model;
    private final FFXInstallationNodeView view;
    private final FFXDaemonService daemonService;

    private XmlRpcFFXDaemonInterface xmlRpcDaemonInterface1;
    private XmlRpcFFXDaemonInterface xmlRpcDaemonInterface2;
    private XmlRpcFFXDaemonInterface xmlRpcDaemonInterface3;
    private XmlRpcFFXDaemonInterface xmlRpcDaemonInterface4;
    /**
     * Cancelled by closeView when set.
     */
    private Timer uiTimer;
    /**
     * Raised for the length of a connect attempt and reset in its finally block, so it returns to
     * false even when the attempt throws.
     */
    private boolean pauseTimer = false;
    private KeyboardInputFactory keyboardInputFactory;
    private final InputValidationFactory inputValidationFactory;
    private FeatureContributionModel featureContributionModel;
    private UserInterfaceAPI userInterfaceAPI;
    private final RobotMovement robotMovement;
    /**
     * Number of real feeder slots; feederDataList holds one more entry, at index
     * maxNumberOfFeeder, used as the "none selected" slot.
     */
    private int maxNumberOfFeeder;
    /**
     * Daemon port of slot 0; slot i listens on daemonStartPort + i, so slots 0 to 4 use 32320 to
     * 32324.
     */
    private int daemonStartPort;

    /**
     * Indexed by feeder number and holding maxNumberOfFeeder + 1 entries; code that loops to
     * maxNumberOfFeeder + 1 includes the extra slot, while loops to maxNumberOfFeeder skip it.
     */
    private List<FFXFeederData> feederDataList;

    /**
     * Status codes written to view.feederStatus and to the status icons; -1 is also used, for a
     * slot that is not connectable or not yet checked.
     */
    private static Integer FEEDER_OFFLINE = 0;
    private static Integer FEEDER_ONLINE = 1;
    private static Integer FEEDER_CONNECTING = 2;

    /**
     * Builds all five slots and starts a background connect for each, so construction returns
     * before any daemon answers.
     */
    public FFXInstallationNodeContribution(InstallationAPIProvider apiProvider, FFXInstallationNodeView view, DataModel model, FFXDaemonService daemonService, CreationContext context) {
        keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
        this.view = view;
        this.daemonService = daemonService;
        this.model = model;
        this.featureContributionModel = apiProvider.getInstallationAPI().getFeatureContributionModel();
        this.userInterfaceAPI = apiProvider.getUserInterfaceAPI();
        this.robotMovement = apiProvider.getUserInterfaceAPI().getUserInteraction().getRobotMovement();
        int feederIndex;
        this.daemonStartPort = 32320;
        this.maxNumberOfFeeder = 4;

        this.feederDataList = new ArrayList<FFXFeederData>(this.maxNumberOfFeeder);
        for (feederIndex = 0; feederIndex < this.maxNumberOfFeeder+1; feederIndex++) {
            this.feederDataList.add(new FFXFeederData(feederIndex,model, this.featureContributionModel));
            this.feederDataList.get(feederIndex).setDaemonPort(this.daemonStartPort + feederIndex);
            this.feederDataList.get(feederIndex).setXmlRpcDaemonInterface(new XmlRpcFFXDaemonInterface("127.0.0.1", this.feederDataList.get(feederIndex).getDaemonPort()));
            if(this.feederDataList.get(feederIndex).getXmlRpcDaemonInterface() != null) {

            	// Marked disconnected until the asynchronous connect below succeeds.
            	this.feederDataList.get(feederIndex).setConnected(false);
            	this.connect(feederIndex);
            	System.out.println("Feeder active: " + Integer.toString(feederIndex));
            } 	
        }

    }
    /**
     * Shows "connecting" at once, then checks the four real slots after a one-second delay so the
     * view can appear without waiting on the network.
     */
    public void openView() {
        // A single thread, so the four delayed online checks run one after another rather than at
        // the same time.
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
        connecting();
        // Update the status Icons on the first run ASAP
        for (int feederIndex = 0; feederIndex < this.maxNumberOfFeeder; feederIndex++) {
            // Slots that cannot be connected get the -1 icon right away, without waiting for the
            // delayed check.
            if(this.getFeederData(feederIndex).isConnectable()) {
                this.view.updateFeederStatusIcon(FEEDER_CONNECTING, feederIndex);
            } else {
                this.view.updateFeederStatusIcon(-1, feederIndex);
            }
        }
        exec.schedule(new Runnable() {
            @Override
            public void run() {
                for (int feederIndex = 0; feederIndex < maxNumberOfFeeder; feederIndex++) {
                    try {
                        isFlexfeederOnline(feederIndex);
                    } catch (XmlRpcException e) {
                        e.printStackTrace();
                    } catch (UnknownResponseException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, 1, TimeUnit.SECONDS);
        // shutdown stops new tasks from being accepted, but by default the already scheduled
        // delayed task still runs after the one-second delay.
        exec.shutdown();

    }

    public void closeView() {
        if(uiTimer != null){
        uiTimer.cancel();
        }
    }

   @Override
    public void generateScript(ScriptWriter writer) {
       try {
           for (int feederIndex = 0; feederIndex < this.maxNumberOfFeeder; feederIndex++) {
               if (this.feederDataList.get(feederIndex).isActive()) {
                   // Queries the feeder live while the script is generated, so an unreachable
                   // feeder makes the program stop at its start instead of failing later.
                   if (!this.isFlexfeederOnline(feederIndex)) {
                       String threadID = this.feederDataList.get(feederIndex).getThreadID();
                       writer.appendLine("popup(\"flexfeeder with id: " + threadID + " connection failed! Please check flexfeeder connection settings.\",  title=\"flexfeeder - Connection Error\", blocking=True)");
                       writer.appendLine("halt");
                   }
               }
           }
       } catch (XmlRpcException e) {
           e.printStackTrace();
           // An XML-RPC failure ends generation here, so no setup code or helper functions are
           // written; an UnknownResponseException is only printed and generation goes on.
           return;
       } catch (UnknownResponseException e) {
           e.printStackTrace();
       }


       System.out.println("Feeder list size: " + Integer.toString(feederDataList.size()));

       // Runs through the extra slot as well, so slot 4 also gets setup code when it is active and
       // connectable.
       for (int feederIndex = 0; feederIndex < this.maxNumberOfFeeder+1; feederIndex++) {
           if (this.feederDataList.get(feederIndex).isActive() && this.feederDataList.get(feederIndex).isConnectable()) {
               String threadID = this.feederDataList.get(feederIndex).getThreadID();
               String daemonPort = Integer.toString(this.feederDataList.get(feederIndex).getDaemonPort());
               // Creates the URScript RPC handle to this slot's local daemon; for slot 1 the URL
               // ends in port 32321.
               writer.assign("flexfeeder_" + threadID, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:" + daemonPort + "\")");
               writer.appendLine("textmsg(\"Flexfeeder connecting to \", \"" + this.feederDataList.get(feederIndex).getFlexfeederIp() + ":" + this.feederDataList.get(feederIndex).getFlexfeederPort() + "\")");
               // The IP is written inside quotes so URScript gets a string literal; the port is
               // written bare as a number.
               writer.assign("ffx_remote_ip_" + threadID, "\"" + this.feederDataList.get(feederIndex).getFlexfeederIp() + "\"");
               writer.assign("ffx_remote_port_" + threadID, this.feederDataList.get(feederIndex).getFlexfeederPort().toString());
               if (this.feederDataList.get(feederIndex).isDebugEnabled()) {
                   writer.assign("ffx_debug_logging_" + threadID, "True");
               } else {
                   writer.assign("ffx_debug_logging_" + threadID,  "False");
               }
               if (this.feederDataList.get(feederIndex).isTriggerEnabled()) {
                   writer.assign("ffx_p_debug_trigger_" + threadID, "True");
               } else {
                   writer.assign("ffx_p_debug_trigger_" + threadID, "False");
               }

               // Inserts the shared installation script after its thread-ID placeholder has been
               // replaced, so each feeder gets its own copies of the script's variables and
               // functions.
               String installation_script = Util.readScriptFileAndReplaceThreadID(getClass().getResource("/com/soldemex/flexfeeder/impl/script/ffx_installation.script"), threadID);
               writer.appendRaw(installation_script);
           }
       }
       // Each connected active slot adds a branch; with feeder_index 2 and ffx_p_part_count_x
       // equal to 5, part indices 0 to 4 give True.
       writer.appendLine("def isPartIndexValid(feeder_index, part_index):");
       for (int feederIndex = 0; feederIndex < this.maxNumberOfFeeder+1; feederIndex++) {
           // This filter uses isConnected, the result of the last connect, while the setup loop
           // above uses isConnectable.
           if (this.feederDataList.get(feederIndex).isActive() && this.feederDataList.get(feederIndex).isConnected()) {
              String threadID = this.feederDataList.get(feederIndex).getThreadID();
               writer.appendLine("if feeder_index == " + String.valueOf(feederIndex) + ":");
               writer.appendLine("return part_index < ffx_p_part_count_" + threadID);
               writer.appendLine("end");
           }
       }
         writer.appendLine("end");

       // With a part count of 5, only part_index 4 gives True for that feeder.
       writer.appendLine("def isLastPartIndex(feeder_index, part_index):");
       for (int feederIndex = 0; feederIndex < this.maxNumberOfFeeder+1; feederIndex++) {
           if (this.feederDataList.get(feederIndex).isActive() && this.feederDataList.get(feederIndex).isConnected()) {
               String threadID = this.feederDataList.get(feederIndex).getThreadID();
               writer.appendLine("if feeder_index == " + String.valueOf(feederIndex) + ":");
               writer.appendLine("return part_index == ffx_p_part_count_" + threadID + " - 1");
               writer.appendLine("end");
           }
       }
         writer.appendLine("end");
    }

    private void rememberFlexfeederIp(String ipStr) {
        currentIP = ipStr;
    }

    private void rememberFlexfeederPort(int port) {
        currentPort = port;
    }

    /**
     * Reads the stored name under a key with the index appended, for example "remote_name2", and
     * falls back to "Flexfeeder 2" when it is not set.
     */
    public String getFlexfeederName(Integer index) {
        return model.get(REMOTE_NAME_KEY + index.toString(), "Flexfeeder " + index.toString());
    }

    public void setExpertMode(Boolean state) {
        model.set(EXPERT_MODE_KEY, state.booleanValue());
    }

    public Boolean isExpertMode() {
        return model.get(EXPERT_MODE_KEY,false);
    }

    /**
     * Writes the staged IP and port into the chosen slot and starts a background reconnect, so the
     * result reaches the view later through connect.
     */
    public void apply(Integer feederIndex) {
        this.feederDataList.get(feederIndex).setFlexfeederIp(this.currentIP);
        this.feederDataList.get(feederIndex).setFlexfeederPort(this.currentPort);
        connecting();
        connect(feederIndex);
    }

    private void connecting() {
        view.connecting();
    }

    private void connected() {
        view.connected();
    }

    private void notConnected(String error) {
        view.notConnected(error);
    }

    /**
     * Runs on a new thread because awaitDaemonRunning can block for up to five seconds, which the
     * UI thread must not do.
     */
    public void connect(final Integer feederIndex){
        new Thread(new Runnable(){
        public void run(){

            try {
                pauseTimer = true;
                // Waits for the daemon, but a timeout does not stop the attempt; the connect below
                // is tried anyway.
                awaitDaemonRunning(5000,feederIndex);
                if(feederDataList != null && feederDataList.get(feederIndex).getXmlRpcDaemonInterface() != null) {

                    if(feederDataList.get(feederIndex).isConnectable()) {
                        XmlRpcFFXDaemonInterface daemonInterface = feederDataList.get(feederIndex).getXmlRpcDaemonInterface();
                        // The address is stored on the client before connect, so later isOnline
                        // calls use the same endpoint.
                        daemonInterface.setAddress(feederDataList.get(feederIndex).getFlexfeederIp(),feederDataList.get(feederIndex).getFlexfeederPort());
                        Boolean result = daemonInterface.connect(feederDataList.get(feederIndex).getFlexfeederIp(), feederDataList.get(feederIndex).getFlexfeederPort());
                        System.out.println("connect: " + result);
                        // On success the slot, the icon, the status array and the general status
                        // all change to online; on failure they change to offline, with the
                        // daemon's last error shown.
                        if (result) {
                            System.out.println("Feeder connected: " + Integer.toString(feederIndex));
                            feederDataList.get(feederIndex).setConnected(true);
                            view.updateFeederStatusIcon(FEEDER_ONLINE,feederIndex);
                            view.feederStatus[feederIndex] = FEEDER_ONLINE;
                            connected();
                        } else {
                            feederDataList.get(feederIndex).setConnected(false);
                            String error = daemonInterface.getLastError();
                            view.updateFeederStatusIcon(FEEDER_OFFLINE, feederIndex);
                            view.feederStatus[feederIndex] = FEEDER_OFFLINE;
                            notConnected(error);
                        }
                    } else {
                        // A slot that is not connectable is marked offline without any network
                        // call.
                        feederDataList.get(feederIndex).setConnected(false);
                        view.feederStatus[feederIndex] = FEEDER_OFFLINE;
                    }
                } else{
                    System.err.println("connect(): xmlRpcDaemonInterface is null!");
                    if(feederDataList == null) {
                        System.err.println("feederDataList is null");
                    }
                    if(!feederDataList.get(feederIndex).isActive()) {
                        System.err.println("feeder is not active");
                    }
                    if(feederDataList.get(feederIndex).getXmlRpcDaemonInterface() == null) {
                        System.err.println("getXmlRpcDaemonInterface is null");
                    }
                    if(feederDataList.get(feederIndex).getFlexfeederIp() == null) {
                        System.err.println("getFlexfeederIp is null");
                    }
                    if(!feederDataList.get(feederIndex).isConnectable()) {
                        System.err.println("isConnectable is false");
                    }

                    view.feederStatus[feederIndex] = FEEDER_OFFLINE;
                }
            }
            catch(Exception e){
                // Any failure, including an interrupted wait, is only logged; the view keeps
                // whatever status it showed before.
                System.err.println("daemon error: " + e.getMessage());
                return;
            }
            finally {
                pauseTimer = false;
            }
        }
        }).start();
  }

    /**
     * Blocking check, unlike connect: it sets the icon to connecting and the status to -1 first,
     * then to online or offline from the daemon's isOnline answer, and returns that answer.
     */
    public Boolean isFlexfeederOnline(Integer feederIndex) throws XmlRpcException, UnknownResponseException {
        connecting();
        view.updateFeederStatusIcon(FEEDER_CONNECTING,feederIndex);
        view.feederStatus[feederIndex] = -1;
        // Only slots with a client that report connectable are queried; all others fall through to
        // "not running" with status -1 and a false result.
        if(this.feederDataList != null && this.feederDataList.get(feederIndex).getXmlRpcDaemonInterface() != null && this.feederDataList.get(feederIndex).isConnectable()) {
            XmlRpcFFXDaemonInterface daemonInterface = this.feederDataList.get(feederIndex).getXmlRpcDaemonInterface();
            Boolean result = daemonInterface.isOnline(feederDataList.get(feederIndex).getFlexfeederIp(), feederDataList.get(feederIndex).getFlexfeederPort());
            System.out.println("is connected: " + result);

            if (result) {
                connected();
                view.updateFeederStatusIcon(FEEDER_ONLINE, feederIndex);
                view.feederStatus[feederIndex] = FEEDER_ONLINE;
            } else {
                String error = daemonInterface.getLastError();
                this.notConnected(error);
                view.updateFeederStatusIcon(FEEDER_OFFLINE, feederIndex);
                view.feederStatus[feederIndex] = FEEDER_OFFLINE;
            }
            return result;
        } else{
            System.err.println("isFlexfeederOnline(): xmlRpcDaemonInterface is null!");
            if(this.feederDataList == null) {
                System.err.println("feederDataList is null");
            }
            if(this.feederDataList.get(feederIndex).getXmlRpcDaemonInterface() == null) {
                System.err.println("getXmlRpcDaemonInterface is null");
            }
            if(!this.feederDataList.get(feederIndex).isConnectable()) {
                System.err.println("isConnectable is false");
            }

            this.notConnected("Deamon not running.");
            view.updateFeederStatusIcon(-1, feederIndex);
            view.feederStatus[feederIndex] = -1;

            return false;
        }
    }

    /**
     * Starts the daemon and polls every 100 ms until it reports RUNNING and the feeder answers
     * online, or until the time runs out; 5000 ms becomes 5,000,000,000 ns on the nanoTime clock.
     */
    private void awaitDaemonRunning(long timeOutMilliSeconds, Integer feederIndex) throws InterruptedException, XmlRpcException, UnknownResponseException {
        daemonService.getDaemon().start();
        long endTime = System.nanoTime() + (timeOutMilliSeconds * 1000 * 1000);

        // Because of the short-circuit ||, isOnline is only called once the daemon reports
        // RUNNING, so no RPC is sent to a daemon that is not up.
        while (System.nanoTime() < endTime && (daemonService.getDaemon().getState() != DaemonContribution.State.RUNNING || !feederDataList.get(feederIndex).getXmlRpcDaemonInterface().isOnline(this.feederDataList.get(feederIndex).getFlexfeederIp(),this.feederDataList.get(feederIndex).getFlexfeederPort()))) {
            Thread.sleep(100);
        }
    }

    /**
     * Opens the IP keyboard filled with the staged IP, which setFeederIndex loads from the
     * selected slot.
     */
    public KeyboardTextInput getInputForIPAddressField() {
        KeyboardTextInput keyboardInput = keyboardInputFactory.createIPAddressKeyboardInput();
        keyboardInput.setInitialValue(currentIP);

        return keyboardInput;
    }

    public KeyboardInputCallback<String> getCallbackForIPAddressField() {
        return new KeyboardInputCallback<String>() {

            @Override
            public void onOk(String value) {
                // Only the staged value and the view change; the slot keeps its old IP until
                // apply.
                rememberFlexfeederIp(value);
                view.setFlexfeederIp(value);
                        }
        };
                    }

    /**
     * Opens the integer keypad filled with the staged port.
     */
    public KeyboardNumberInput<Integer> getInputForPortField() {
        KeyboardNumberInput<Integer> keyboardInput = keyboardInputFactory.createIntegerKeypadInput();
        keyboardInput.setInitialValue(this.currentPort);
        return keyboardInput;
    }

    public KeyboardInputCallback<Integer> getCallbackForPortField() {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer value) {
                // Staged like the IP; apply copies it into the slot.
                rememberFlexfeederPort(value);
                view.setFlexfeederPort(value);
            }
        };
    }
    @Override
    public boolean isDefined() {
            if (model.isSet(POPUPTITLE_KEY) && getDaemonState() == DaemonContribution.State.RUNNING){
                return true;
            } else {
                return false;
            }
    }
    private DaemonContribution.State getDaemonState() {
        return daemonService.getDaemon().getState();
    }

    /**
     * Asks the user to pick a robot position, then stores it as a feature under this slot's OOV
     * key, with the joint angles kept under a second key. Nothing happens if the user cancels.
     */
    void createOOVFeature(final Integer feederIndex) {
        userInterfaceAPI.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback2() {
            @Override
            public void onOk(PositionParameters positionParameters) {
                // The feature is registered with the installation and also saved in the data
                // model, so it is kept with the installation.
                Feature feature = featureContributionModel.addFeature(getFeederData(feederIndex).getOOVFeatureKey(), getFeederData(feederIndex).getOOVFeatureName(), positionParameters.getPose());
                model.set(getFeederData(feederIndex).getOOVFeatureKey(), feature);
                model.set(getFeederData(feederIndex).getOOVFeatureJointAnglesKey(), positionParameters.getJointPositions());

                view.oovFeatureIsCreated(true);
            }
        });
    }

    /**
     * Same flow as createOOVFeature, but for this slot's AS feature keys and name.
     */
    void createASFeature(final Integer feederIndex) {
        userInterfaceAPI.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback2() {
            @Override
            public void onOk(PositionParameters positionParameters) {
                Feature feature = featureContributionModel.addFeature(getFeederData(feederIndex).getASFeatureKey(), getFeederData(feederIndex).getASFeatureName(), positionParameters.getPose());
                model.set(getFeederData(feederIndex).getASFeatureKey(), feature);
                model.set(getFeederData(feederIndex).getASFeatureJointAnglesKey(), positionParameters.getJointPositions());

                view.asFeatureIsCreated(true);
            }
        });
    }
    /**
     * Changes only the pose of the existing feature and its stored joint angles; unlike create, it
     * does not notify the view.
     */
    void updateOOVFeature(final Integer feederIndex) {
        userInterfaceAPI.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback2() {
            @Override
            public void onOk(PositionParameters positionParameters) {
                featureContributionModel.updateFeature(getFeederData(feederIndex).getOOVFeatureKey(), positionParameters.getPose());
                model.set(getFeederData(feederIndex).getOOVFeatureJointAnglesKey(), positionParameters.getJointPositions());
            }
        });
    }
     /**
      * Same as updateOOVFeature, for the AS feature.
      */
     void updateASFeature(final Integer feederIndex) {
        userInterfaceAPI.getUserInteraction().getUserDefinedRobotPosition(new RobotPositionCallback2() {
            @Override
            public void onOk(PositionParameters positionParameters) {
                featureContributionModel.updateFeature(getFeederData(feederIndex).getASFeatureKey(), positionParameters.getPose());
                model.set(getFeederData(feederIndex).getASFeatureJointAnglesKey(), positionParameters.getJointPositions());
            }
        });
    }
    /**
     * Removes the feature from the installation and both of its model entries, then tells the view
     * it no longer exists.
     */
    void deleteOOVFeature(final Integer feederIndex) {
        featureContributionModel.removeFeature(getFeederData(feederIndex).getOOVFeatureKey());
        model.remove(getFeederData(feederIndex).getOOVFeatureKey());
        model.remove(getFeederData(feederIndex).getOOVFeatureJointAnglesKey());
        view.oovFeatureIsCreated(false);
    }
    /**
     * Mirror of deleteOOVFeature for the AS feature and its keys.
     */
    void deleteASFeature(final Integer feederIndex) {
        featureContributionModel.removeFeature(getFeederData(feederIndex).getASFeatureKey());
        model.remove(getFeederData(feederIndex).getASFeatureKey());
        model.remove(getFeederData(feederIndex).getASFeatureJointAnglesKey());
        view.asFeatureIsCreated(false);
    }
    /**
     * Asks the user to move the robot to the stored AS pose; it does nothing when the slot has no
     * AS feature, and the movement result is ignored.
     */
    public void moveRobotToASFeaturePose(final Integer feederIndex) {
        if (getFeederData(feederIndex).getASFeature() != null) {
            robotMovement.requestUserToMoveRobot(getFeederData(feederIndex).getASFeature().getPose(),new RobotMovementCallback() {
                @Override
                public void onComplete(MovementCompleteEvent event) {
                }
                @Override
                public void onError(MovementErrorEvent event) {
                }
            });
        }
    }

    /**
     * Same as moveRobotToASFeaturePose, using the OOV feature's pose.
     */
    public void moveRobotToOOVFeaturePose(final Integer feederIndex) {
        if (getFeederData(feederIndex).getOOVFeature() != null) {
            robotMovement.requestUserToMoveRobot(getFeederData(feederIndex).getOOVFeature().getPose(), new RobotMovementCallback() {
                @Override
                public void onComplete(MovementCompleteEvent event) {
                }
                @Override
                public void onError(MovementErrorEvent event) {
                }
            });
        }
    }

    public FFXFeederData getFeederData(Integer feederIndex){
        System.err.println("getFeederData: " + feederIndex.toString());
        // Clamps the index into 0 to maxNumberOfFeeder, so -1 gives slot 0 and 7 gives the extra
        // slot 4, and list access cannot go out of range.
        feederIndex = Math.min(Math.max(feederIndex, 0), this.maxNumberOfFeeder);
        return feederDataList.get(feederIndex);
    }

    /**
     * Looks only at the four real slots; the extra slot never counts as configured.
     */
    public Boolean hasFeederConfigured() {
        for (int feederIndex = 0; feederIndex < this.maxNumberOfFeeder; feederIndex++) {
            if(feederDataList.get(feederIndex).isComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives one label per real slot, numbered from 1, such as "1) " followed by its IP. The prompt
     * comes last, at index 4, which matches the extra slot.
     */
    public String[] getFeederList() {
        List<String> list = new ArrayList<String>();
        for(int feederIndex = 0; feederIndex < this.maxNumberOfFeeder; feederIndex++) {
            list.add(String.valueOf(feederIndex + 1) + ") " + this.feederDataList.get(feederIndex).getFlexfeederIp());
        }
        list.add("Please select your flexfeeder");
        return list.toArray(new String[0]);
    }

    /**
     * Returns the lowest real slot whose data is complete, so if slots 1 and 3 are complete it
     * returns 1.
     */
    public Integer firstConfiguredFeederIndex() {
        for(int feederIndex = 0; feederIndex < this.maxNumberOfFeeder; feederIndex++) {
            if(feederDataList.get(feederIndex).isComplete()) {
               return feederIndex;
            }
        }
        // The prompt slot, returned when none of slots 0 to 3 is complete.
        return this.maxNumberOfFeeder;
    }
    /**
     * Loads the selected slot's IP and port into the staging fields, so the keyboards open with
     * that slot's values and a later apply writes back to it.
     */
    public void setFeederIndex(Integer feederIndex) {
        this.currentIP =this.getFeederData(feederIndex).getFlexfeederIp();
        this.currentPort =this.getFeederData(feederIndex).getFlexfeederPort();

    }

}
