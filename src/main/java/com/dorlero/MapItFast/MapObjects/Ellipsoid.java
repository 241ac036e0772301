package com.dorlero.MapItFast.MapObjects;

import java.io.Serializable;

/**
 * Reference ellipsoid parameters selected by an integer id.
 */
public class Ellipsoid implements Serializable
{
	/**
	 * Fixed so serialized instances stay readable while the field layout is unchanged.
	 */
	static final long serialVersionUID = -4698774124137349325L;	
	// semi-major axis
	private double a;
	// semi-minor axis
	private double b;
	// eccentricity squared
	private double e2;
    private int id;
    // (a - b) / (a + b)
    private double n;
    
    /**
     * b and n are derived, never passed in. For id 11: b = 6378137·sqrt(1 - 0.00669438) ≈
     * 6356752.3, and n ≈ 21384.7 / 12734889 ≈ 0.0016792.
     */
    private void setParameters(int id,double a,double e2)
    {
    	this.id = id;
    	this.a = a;
    	this.e2 = e2;
    	this.b = Math.sqrt(this.a*this.a*(1.0 - this.e2));
    	this.n = (this.a - this.b)/(this.a + this.b);
    }
    
    /** This constructs an instance of the reference ellipsoid selected by integer value {@code id}.
     * @param id Ellipsoid id value */
    public Ellipsoid(int id)
    {
    	switch(id)
    	{
	    	case 1:
				setParameters(id,6377563.396,0.00667053976160000000);
				break;
			case 2:
				setParameters(id,6378160.0,0.006694542);
				break;
			case 3:
				setParameters(id,6377397.0,0.006674372);
				break;
			case 4:
				setParameters(id,6377484.0,0.006674372);
				break;
			case 5:
				
				//ellipsoid = Clarke 1866
				setParameters(id,6378206.0,0.006768658);
				break;
			case 6:
				
				//ellipsoid = Clarke 1880
				setParameters(id,6378249.0,0.006803511);
				break;
			case 7:
				setParameters(id,6377276.0,0.006637847);
				break;
			case 8:
				setParameters(id,6378166.0,0.006693422);
				break;
			case 9:
				setParameters(id,6378150.0,0.006693422);
				break;
			case 10:
				setParameters(id,6378160.0,0.006694605);
				break;
			// Ids 11 and 23 carry identical parameters, as do ids 2 and 19.
			case 11:
				
				//ellipsoid = WGS84\GRS80
				setParameters(id,6378137.0,0.00669438);
				break;
			case 12:
				setParameters(id,6378200.0,0.006693422);
				break;
			case 13:
				setParameters(id,6378270.0,0.00672267);
				break;
			case 14:
				setParameters(id,6378388.0,0.00672267);
				break;
			case 15:
				setParameters(id,6378245.0,0.006693422);
				break;
			case 16:
				setParameters(id,6377340.189,0.00667054);
				break;
			case 17:
				setParameters(id,6377304.0,0.006637847);
				break;
			case 18:
				setParameters(id,6378155.0,0.006693422);
				break;
			case 19:
				setParameters(id,6378160.0,0.006694542);
				break;
			case 20:
				setParameters(id,6378165.0,0.006693422);
				break;
			case 21:
				setParameters(id,6378145.0,0.006694542);
				break;
			case 22:
				setParameters(id,6378135.0,0.006694318);
				break;
			case 23:
				
				//ellipsoid = WGS84\GRS80 
				setParameters(id,6378137.0,0.00669438);
				break;
			// e² = 0 gives a sphere: b = a and n = 0.
			case 99:
				setParameters(id,6378137.0,0.0);
				break;
			// Unknown ids throw nothing. They store id -1 and a = e² = -1, which makes b = sqrt(2)
			// and n ≈ -5.83.
			default:
				id = -1;
				setParameters(id, -1.0, -1.0);
    	}
    }
    
	/** @return the Earth's equatorial radius [m]. */
    public double getSemiMajorAxis()
    	{return this.a;}

    /** @return eccentricity squared. */
    public double getEccentricitySquared()
    	{return this.e2;}

}
