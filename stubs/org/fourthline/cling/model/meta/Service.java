// Stand-in for Cling's Service (Cling is not served): a named UPnP service, identified by its service type only.
package org.fourthline.cling.model.meta;

@SuppressWarnings("rawtypes")
public class Service<D, S extends Service> {

    private final String serviceType;

    public Service(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    @Override
    public String toString() {
        return "Service(" + serviceType + ")";
    }
}
