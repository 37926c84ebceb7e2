package at.co.rensator.usermgmt.itf;

/**
 * Represents a rectangular spatial extent.
 */
public interface IGeoSpatialExtent
{
	/**
	 * @return the minimum x coordinate (NaN if the x axis is invalid)
	 */
	public double getMinX();
	
	/**
	 * @return the minimum y coordinate (NaN if the y axis is invalid)
	 */
	public double getMinY();
	
	/**
	 * @return the maximum x coordinate (NaN if the x axis is invalid)
	 */
	public double getMaxX();
	
	/**
	 * @return the maximum y coordinate (NaN if the y axis is invalid)
	 */
	public double getMaxY();

}
