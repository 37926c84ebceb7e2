package at.co.rensator.usermgmt.access.layer;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * ServiceLayers Object:
 *
 * holds layer specific information and allows to access this information in a structured way.
 * (for the group specified by groupName and for the service specified by serviceName).
 * The layers are loaded lazily on first access.
 *
 */
public class ServiceLayers extends Accessible
{

   private static final Logger logger = LogUtils.logger ;
   private AbstractObjectFactory dataService = null ;
   private String groupName = null ;
   private String serviceName = null ;
   private List<Layer> layers = null ;
   /**
    * Set only after load succeeds, so a failed load is tried again on the next access.
    */
   private boolean loaded = false ;

   /**
    * Constructor and public access methods
    */
   public ServiceLayers (AbstractObjectFactory dataService, String groupName, String serviceName)
   {
      logger.trace ("Layers for the group " + groupName + " and the service " + serviceName);
      this.dataService = dataService;
      this.groupName = groupName;
      this.serviceName = serviceName;
   }

   private boolean isLoaded()
   {
      return loaded;
   }

   /**
    * Returns a description of the ServiceLayers in plain text.
    */
   public String toString()
   {
      StringBuilder stringBuffer = new StringBuilder();
      stringBuffer.append("SERVICELAYERS").append(" group: ").append(groupName).append(", service: ").append(serviceName);
      return stringBuffer.toString();
   }

   /**
    * Package-private. Used by LayerCollection for name lookup and permission sync.
    */
   String getGroupName() { return groupName; }
   String getServiceName() { return serviceName; }

   /**
    * Returns the number of layers.
    * @return int				Number of layers
    * @throws UserMgmtException
    */
   int countLayers() throws UserMgmtException
   {
      try
      {
         if(!isLoaded())
         {
            load();
         }
      }
      catch(Exception ex)
      {
         // Any loading failure surfaces as UserMgmtException with the SERVICES code.
         throw new UserMgmtException(ex.getMessage(), ex, EUserMgmtErrorCode.SERVICES);
      }
      return layers.size();
   }

   /**
    * Returns the layer for the specified index.
    * @param index		The Index within the service collection
    * @return Layer 				A layer object for that index.
    * @throws UserMgmtException
    */
   Layer getLayer(int index) throws UserMgmtException
   {
      try
      {
         if(!isLoaded())
         {
            load();
         }
         // An invalid index surfaces as UserMgmtException with the SERVICES code.
         return layers.get(index) ;
      }
      catch (ArrayIndexOutOfBoundsException ex) {
         throw new UserMgmtException ("Index for accessing layer within service layers is out of bounds.", ex, EUserMgmtErrorCode.SERVICES) ;
      }
      catch (Exception ex) {
         throw new UserMgmtException (ex.getMessage(), ex, EUserMgmtErrorCode.SERVICES) ;
      }
   }

   /**
    * Returns the layer for the specified layer ID.
    * @param layerId	Layer ID
    * @return Layer 				A layer object for that layer ID.
    * @throws UserMgmtException
    */
   Layer getLayerById(String layerId) throws UserMgmtException
   {
      try
      {
         if(!isLoaded())
         {
            load();
         }
         int size = layers.size();
         for(int i=0;i<size;i++)
         {
            Layer layer = layers.get(i);
            // Compares against Layer.getID, the index value, case-sensitive. The first match wins,
            // and no match gives null.
            if(layer.getID().equals(layerId))
            {
               return layer;
            }
         }
         return null;
      }
      catch(ArrayIndexOutOfBoundsException ex)
      {
         throw new UserMgmtException("Index for accessing layer within service layers is out of bounds.", ex, EUserMgmtErrorCode.SERVICES);
      }
      catch(Exception ex)
      {
         throw new UserMgmtException(ex.getMessage(),ex, EUserMgmtErrorCode.SERVICES);
      }
   }

   /**
    * Returns the layer for the specified layer name.
    * @param layerName	Layer name
    * @return Layer 				A layer object for that layer name.
    * @throws UserMgmtException
    */
   Layer getLayerByName (String layerName) throws UserMgmtException
   {
      try
      {
         if(!isLoaded())
         {
            load();
         }
         int size = layers.size();
         for (int i=0; i<size; i++)
         {
            Layer layer = layers.get(i) ;
            String name = layer.getName();
            // Layers with a null or empty name are skipped, so an empty layerName never matches.
            // The first match wins.
            if (name == null)
            {
               continue;
            }
            if (name.length() <= 0)
            {
               continue;
            }
            if (name.equals (layerName))
            {
               return layer ;
            }
         }
         return null ;
      }
      catch (ArrayIndexOutOfBoundsException ex) {
         throw new UserMgmtException ("Index for accessing layer within service layers is out of bounds.", ex, EUserMgmtErrorCode.SERVICES) ;
      }
      catch (Exception ex) {
         throw new UserMgmtException (ex.getMessage(), ex, EUserMgmtErrorCode.SERVICES) ;
      }

   }

   /**
    * Helper method to load all layers contained in this group and specific service into memory.
    */
   private void load() throws UserMgmtException
   {
      try
      {
         // The list is reused and cleared, so a reload does not duplicate entries. If the query
         // fails after clearing, the list stays empty and loaded stays false.
         if (layers == null)
         {
            layers = new ArrayList<Layer>();
         }
         else
         {
            layers.clear();
         }
         // read access via the data service:
         Collection<Layer> curLayers = dataService.getLayerPermissions(serviceName, groupName);
         layers.addAll(curLayers);
      }
      catch (Exception ex)
      {
         throw new UserMgmtException(String.format("Querying layers failed: %s", ex.toString()), ex, EUserMgmtErrorCode.SERVICES);
      }
      loaded = true;
   }

   /**
    * Returns a copy holding copies of the layers (loaded first), which can be changed without changing this object.
    */
   ServiceLayers copy() throws UserMgmtException
   {
      ServiceLayers copy = new ServiceLayers(dataService, groupName, serviceName);
      copy.layers = new ArrayList<Layer>();
      for (int i = 0; i < countLayers(); i++)
      {
         copy.layers.add((Layer) getLayer(i).clone());
      }
      copy.loaded = true;
      return copy;
   }

   /**
    * @return the dataService
    */
   protected AbstractObjectFactory getDataService()
   {
      return dataService;
   }

   /**
    * @return true if no layer is available within this service.
    * @throws UserMgmtException 
    */
   public boolean hasNoLayers() throws UserMgmtException
   {
      // Triggers loading if the layers are not loaded yet.
      return countLayers() == 0;
   }
}
