package at.co.rensator.usermgmt.access.layer;

import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IGeoLayer;
import at.co.rensator.usermgmt.itf.IGeoLayers;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Provides a collection of layers for a specific group / services and manages layer management related features 
 * based on the group / service specific layer collection.
 * 
 */
public final class LayerCollection extends Accessible implements IGeoLayers, Cloneable {
	
	private static final Logger logger = LogUtils.logger ;
	private String groupName = null ;
	private List<ServiceLayers> serviceLayers = null ;
	private List<String> serviceNames = null ;
	/**
	 * Starts at -1. getLayerCount recomputes it on every call.
	 */
	private int layerCount = -1 ;
	
	private LayerCollection () {
		// This constructor is used by 'clone'		
	}
	
	/**
	 * Constructor and public access methods
	 */
	
	/**
	 * Constructor for lazily loaded service layers.
	 * @param groupName                         User group name
	 * @param serviceLayers (List<ServiceLayers>)   List of ServiceLayers objects
	 */
	
	public LayerCollection (String groupName, List<ServiceLayers> serviceLayers) {

		TimingReport timingReport = new TimingReport("Layers (from all services) for the group " + groupName);
		try {
			this.groupName = groupName;
			this.serviceNames = new ArrayList<String>();
			// A null or empty list is replaced by a new list, so the loops never meet null. A
			// non-empty list is stored as given.
			if (EmptyUtils.isEmptyList(serviceLayers)) { this.serviceLayers = new ArrayList<ServiceLayers>(); }
			else { this.serviceLayers = serviceLayers; }

			// serviceNames is filled in the same order as serviceLayers. The name lookups take the
			// first entry of serviceLayers with the service name.
			for (ServiceLayers layers : this.serviceLayers) {
				serviceNames.add(layers.getServiceName());
				timingReport.addEntry("adding layers of the service " + layers.getServiceName());
			}
		} finally { timingReport.render(); }
	}

	/**
	 * Returns the list of 'ServiceLayers'
	 * @return List<ServiceLayers>
	 */
	public List<ServiceLayers> getServiceLayers() {
		return serviceLayers ;
	}
	
	/**
	 * Returns a description of the LayersCollection in plain text.
	 * @return String
	 */
	public String toString(){
		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append("LAYERS group: ").append(groupName).append(", services: ");
		for (int i=0; i<serviceNames.size(); i++) {
			stringBuffer.append(serviceNames.get(i)).append(", ");
		}
		return stringBuffer.toString();
	}

	public Object clone() {
		LayerCollection obj = new LayerCollection () ;
		obj.groupName = this.groupName ;		
		// Both lists must be ArrayList instances, or the cast fails. The ServiceLayers objects
		// themselves are shared with the copy.
		obj.serviceLayers = (List<ServiceLayers>) ((ArrayList<ServiceLayers>) this.serviceLayers).clone() ;
		obj.serviceNames = (List<String>) ((ArrayList<String>) this.serviceNames).clone() ;
		// TODO ATTENTION: no cloning of service specific layers yet
		obj.layerCount = this.layerCount ;		
		return obj ;
	}

	
	/**
	 * Allows to merge two groups of LayerCollection objects
	 * @param mergeWith (LayerCollection)
	 */
	public void mergeLayers (LayerCollection mergeWith) {
		
		// Appends mergeWith's entries, and the names of services new to this collection, after the
		// own ones. Both lists are replaced only at the end, so a failure leaves them unchanged and
		// is only logged.
		try {
			int i, j, size1=0, size2=0  ;

			if (serviceLayers.size() >= 0 ) { size1 = serviceLayers.size() ; }
			if (mergeWith.getServiceLayers() != null) { if (mergeWith.getServiceLayers().size() >= 0) { size2 = mergeWith.getServiceLayers().size() ; } }
			List<ServiceLayers> newLayersVector = new ArrayList<ServiceLayers>() ;
			List<String> newNamesVector = new ArrayList<String>(serviceNames) ;

			// firstly take over actual layers objects...
			for (i=0; i < size1; i++) {
				newLayersVector.add(serviceLayers.get(i));
			}
			// ...and secondly take over layers objects from 'mergeWith'
			for (j=0; j < size2; j++) {
				newLayersVector.add(mergeWith.getServiceLayers().get(j));
				String name = mergeWith.getServiceLayers().get(j).getServiceName() ;
				if (!newNamesVector.contains(name)) { newNamesVector.add(name); }
			}
			serviceLayers = newLayersVector ;
			serviceNames = newNamesVector ;
		}
		catch (Exception ex) {
			logger.error("Merging two instances of layers failed, error: " + ex.toString());
		}
	}
	
	/**
	 * Implementation of IGeoLayers interface
	 */
	public List<String> getServiceNames() throws UserMgmtException {
		return serviceNames ;
	}
		
	/**
	 * Counting loads the layers of every service that has not been loaded yet.
	 */
	public int getLayerCount() throws UserMgmtException {
		layerCount = 0 ;
		for (ServiceLayers layers : serviceLayers) {
			layerCount += layers.countLayers();
		}
		return layerCount;
	}
	
	/**
	 * i is a global index over all services in list order. With counts 3 and 4 and i=5: after the
	 * first service index is 2, after the second it is -2, so the loop stops at service 1. Adding
	 * 4 back gives local index 2 there.
	 */
	public IGeoLayer getLayer(int i) throws UserMgmtException {
		// An index out of range gives null rather than an exception.
		if (i < 0 || i >= getLayerCount()) { return null; }
		int index = 0, size = serviceLayers.size() ;
		index = i ;

		for (i=0; i < size; i++) {
			index -= serviceLayers.get(i).countLayers() ;
			if (index < 0) break; // index of layer found by index detection -> stop incrementing further
		}

		if (i >= size) { return null; }

		index += serviceLayers.get(i).countLayers() ;
		if (index < 0 || index >= serviceLayers.get(i).countLayers()) { return null; }

		if (logger.isDebugEnabled()) logger.debug("get layer of service " + serviceLayers.get(i).getServiceName() + " with index " + index) ;

		return(serviceLayers.get(i).getLayer(index));
	}
	
	/**
	 * Returns the Layer object for the specified service and layer ID.
	 * @param serviceName 	Name of the service
	 * @param layerID       Identification of the layer
	 * @return Layer        An object holding all information for the layer.
	 * @throws UserMgmtException 
	 */
	public IGeoLayer getLayerByID(String serviceName, String layerID) throws UserMgmtException {
		// The service name must match exactly, case-sensitive. The first match wins, and an empty
		// or null name gives null.
		int i=0, size = 0 ;

		if (serviceName == null || serviceName.length() <= 0) { return null; }

		size = serviceLayers.size();
		for (i=0; i < size; i++) {
			if (serviceName.compareTo(serviceLayers.get(i).getServiceName()) == 0) break;
		}

		if (i >= size ) { return null; }

		ServiceLayers serviceLayer = serviceLayers.get(i);

		if (serviceLayer == null) { return null; }

		if (logger.isDebugEnabled()) logger.debug("get layer of service " + serviceName + " with ID " + layerID);

		return(serviceLayer.getLayerById(layerID));
	}


	/** Returns the Layer object for the specified service and layer name.
	 * @param serviceName 	Name of the service
	 * @param layerName     Name of the layer
	 * @return Layer        An object holding all information for the layer.
	 * @throws UserMgmtException 
	 */
	public IGeoLayer getLayerByName(String serviceName, String layerName) throws UserMgmtException {
		int i=0, size = 0 ;

		if (serviceName == null || serviceName.length() <= 0) { return null; }

		size = serviceLayers.size();
		for (i=0; i < size; i++) {
			if (serviceName.compareTo(serviceLayers.get(i).getServiceName()) == 0) break;
		}

		if (i >= size ) { return null; }

		ServiceLayers serviceLayer = serviceLayers.get(i);

		if (serviceLayer == null) { return null; }

		if (logger.isDebugEnabled()) logger.debug("get layer of service " + serviceName + " with name " + layerName);

		return(serviceLayer.getLayerByName(layerName));
	}
	
	/**
	 * Allows to synchronize Permissions of layers from all services
	 */
	public void syncPermissions () {
	
		try {
			// With fewer than two services there is nothing to synchronize.
			if (serviceLayers == null || serviceLayers.size() < 2) {
				return ;
			}
			// The entries are shared with the groups' (cached) collections, so copies are synchronized.
			for (int i = 0; i < serviceLayers.size(); i++) {
				serviceLayers.set(i, serviceLayers.get(i).copy());
			}
	
			for (int i = 0; i < serviceLayers.size(); i++) {
				ServiceLayers layers = serviceLayers.get(i) ;
				String serviceName = layers.getServiceName() ;
				String groupName = layers.getGroupName() ;
				// Each permission becomes the OR of this layer and the layer with the same ID in
				// entries for the same service and a different group. The result is the union of
				// rights across groups.
				for (int j = 0; j < layers.countLayers(); j++) {
					Layer layer = layers.getLayer(j) ;
					for (int k = 0; k < serviceLayers.size(); k++) {
						if (i == k) continue; // if it is the same service layers we do not need to sync
						if (Objects.equals(serviceName, serviceLayers.get(k).getServiceName())) {
							if (!Objects.equals(groupName, serviceLayers.get(k).getGroupName())) {
								Layer processedLayer = serviceLayers.get(k).getLayerById(layer.getID()) ;
								if (processedLayer != null) {
									layer.setCanCreate(layer.canCreate() || processedLayer.canCreate()) ;
									layer.setCanDelete(layer.canDelete() || processedLayer.canDelete()) ;
									layer.setCanEditGeometry(layer.canEditGeometry() || processedLayer.canEditGeometry()) ;
									layer.setCanEditAttributes(layer.canEditAttributes() || processedLayer.canEditAttributes()) ;
									layer.setCanQueryAttributes(layer.canQueryAttributes() || processedLayer.canQueryAttributes()) ;
									layer.setCanQueryInfo(layer.canQueryInfo() || processedLayer.canQueryInfo()) ;
									layer.setCanSelectSpatial(layer.canSelectSpatial() || processedLayer.canSelectSpatial()) ;
									layer.setCanView(layer.canView() || processedLayer.canView()) ;
								}
							}
						}
					}
				}
			}	
		}
		catch (Exception ex) {
			// Any changes made before the failure stay in place.
			logger.error("Updating 'can' permissions for the layers failed: " + ex.toString()) ;
		}
			
	}

	/**
	 * Checks whether the layers collection is empty.
	 *
	 * @return True if there are absolutely NO layers available, false otherwise.
	 * @throws UserMgmtException 
	 */
	public boolean isEmpty() throws UserMgmtException {
		// The collection is empty when there is no service or every service has zero layers. This
		// check loads each service's layers.
		if (this.serviceNames.isEmpty()) return true;
		for (ServiceLayers layer : this.serviceLayers) {
			if (!(layer.hasNoLayers())) return false;
		}
		return true;
	}

}
