import com.adventnet.wms.common.service.callback.AbsServiceCBListener;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.ServiceCBResponse;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;

/**
 * Registers one listener under Category.WMS, named by the arguments "prd listener", that prints
 * each callback's data and answers with that data. It keeps running to serve callbacks.
 */
public class EchoListenerExample extends AbsServiceCBListener {

    public EchoListenerExample(String prd, String listener) {
        super(prd, WMSServiceCBConstants.Category.WMS, listener, 5);
    }

    @Override
    public void handle(WMSServiceCBEvent cbEvent, ServiceCBResponse cbResponse) {
        System.out.println("callback data " + cbEvent.getDataAsTable());
        cbResponse.setResponseData(cbEvent.getDataAsTable());
    }

    public static void main(String[] args) throws Exception {
        EchoListenerExample listener = new EchoListenerExample(args[0], args[1]);
        ServiceCBManager.registerListener(listener.getCategory(), listener);
        System.out.println("listening for callbacks to " + listener.getCategory() + "." + listener.getListner());
    }
}
