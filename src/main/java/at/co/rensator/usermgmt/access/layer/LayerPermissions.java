package at.co.rensator.usermgmt.access.layer;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.util.EmptyUtils;

/**
 * A Helper class to adjust layer permissions
 */
public class LayerPermissions
{
   private LayerPermissions () { } ;

   /**
	* checks the layer collection and adjusts the 'can' permissions among all similar layers.
	*/
   public static void syncPermissions(LayerCollection layerCollection)
   {
	  if(null == layerCollection)
	  {
		 return;
	  }
	  if (EmptyUtils.isEmptyList(layerCollection.getServiceLayers()))
	  {
		 return;
	  }
	  // The aggregation setting is read through the data service of the first entry.
	  ServiceLayers layers = layerCollection.getServiceLayers().get(0);
	  AbstractObjectFactory factory = layers.getDataService();
	  // When only the current active group counts, permissions of other groups are not merged.
	  if (factory.getUserManagement().getAggregationOfUserGroups() == EAggregationOfUserGroups.USE_ONLY_CURRENT_ACTIVE_USER_GROUP)
	  {
		 return;
	  }
	  layerCollection.syncPermissions();
   }
}
