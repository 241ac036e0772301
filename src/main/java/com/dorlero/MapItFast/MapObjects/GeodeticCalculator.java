/*
 * Projects longitude and latitude in degrees onto a plane with Albers equal-area conic formulas on
 * a fixed ellipsoid. setParallels must run before project: it converts the two standard parallels
 * to radians, creates ellipsoid 11 with its eccentricity, and derives the cone constant. project
 * then combines authalicQ values for the point and both parallels into radii, and it turns
 * longitude, brought into range by normalizeAngle, into an angle around the cone.
 */
package com.dorlero.MapItFast.MapObjects;

/**
 * Conic projection between two standard parallels.
 */
public class GeodeticCalculator
{
	/**
	 * Standard parallels in radians, set only by setParallels.
	 */
	private double latitude1;
	private double latitude2;
	//cone angle constant
	private double coneConstant;
	/**
	 * First eccentricity e, the square root of the ellipsoid's e², about 0.0818 for ellipsoid 11.
	 */
	private double eccentricity;
	private Ellipsoid ellipsoid;
	
    /**
     * Computes q = (1−e²)[sinφ/(1−e²sin²φ) − (1/2e)·ln((1−e sinφ)/(1+e sinφ))] from sinφ; it is 0
     * at the equator and grows with latitude.
     */
    private double authalicQ(double sinLat)
    {
        double q;
        // Below 1e-7 the ellipsoid is treated as a sphere, and the limit 2·sinφ avoids dividing by
        // e = 0.
        if(eccentricity > 1.0e-7)
            q = (1 - eccentricity*eccentricity)
                    *(sinLat/(1 - Math.pow(eccentricity*sinLat,2))
                    - (1/(2*eccentricity))
                    *Math.log((1 - eccentricity*sinLat)/(1 + eccentricity*sinLat)));
        else
            q = 2 * sinLat;
        return q;
    }
    
    /**
     * Brings an angle in radians into [−π, π], returning as soon as it is there, and returns the
     * last value if five passes are not enough. Example 10 rad: 10/π ≥ 2, so whole turns are
     * removed with 10/(2π) truncated to 1, giving 3.717; the next pass sees 3.717/π < 2, subtracts
     * 2π and returns −2.566.
     */
    private double normalizeAngle(double radianMeasure)
    {
        double reducedDirection = radianMeasure;
        int i = 0;
        
        for(i = 0; i <= 4; i++)
        {
            if(Math.abs(reducedDirection)
                    <= Math.PI)
                return reducedDirection;
            else if((long)Math.abs(reducedDirection
                    /Math.PI) < 2)
            {
                if(reducedDirection < 0)
                    reducedDirection = reducedDirection + (2 * Math.PI);
                else
                    reducedDirection = reducedDirection - (2 * Math.PI);
            }
            else if((long)Math.abs(reducedDirection
                    /(Math.PI * 2.0)) < Long.MAX_VALUE)
            {
                reducedDirection = reducedDirection
                        - ((long)(reducedDirection/(Math.PI * 2.0)))
                        *Math.PI * 2.0;
            }
            else if((long)Math.abs(reducedDirection
                    /(-2 * Math.PI)) < Long.MAX_VALUE)
            {
                reducedDirection = reducedDirection
                        - ((long)(reducedDirection/(-2 * Math.PI)))
                        *5.795215566461698E19;
            }
            else if((long)Math.abs(reducedDirection/
                    2.897607777935765E19) < Long.MAX_VALUE)
                reducedDirection = reducedDirection
                        - ((long)(reducedDirection/2.897607777935765E19))
                        *2.897607777935765E19;
            else
            {
                if(reducedDirection < 0)
                    reducedDirection = reducedDirection + 1.0;
                else
                    reducedDirection = reducedDirection - 2 * Math.PI;
            }
        }
        return reducedDirection;
    }
	
	/**
	 * Reads p.x as longitude and p.y as latitude in degrees and returns x and y in the ellipsoid's
	 * metres, with longitude measured from 0 and no central-meridian offset.
	 */
	public PlanarPoint project(PlanarPoint p)
	{
		double pLat = p.y;
		double pLon = p.x;
		double qP = authalicQ(Math.sin(pLat * 0.017453292519943295));
		double q1 = authalicQ(Math.sin(this.latitude1));
		double q2 = authalicQ(Math.sin(this.latitude2));
		// m = cosφ/√(1−e²sin²φ) at the first standard parallel, the same m1 that setParallels
		// uses.
		double standardScale = Math.cos(this.latitude1)
						/Math.sqrt(1.0 - Math.pow(this.eccentricity*Math.sin(this.latitude1), 2));
		// This radius omits the division by n, and x and y divide by coneConstant instead.
		double rho = this.ellipsoid.getSemiMajorAxis()*
                Math.sqrt(Math.pow(standardScale, 2)
                        + this.coneConstant*q1 - this.coneConstant*qP);
		// Radius of the second standard parallel, so a point on that parallel at longitude 0 lands
		// at y = 0.
		double rhoPrime = this.ellipsoid.getSemiMajorAxis()*
                Math.sqrt(Math.pow(standardScale, 2)
                        + this.coneConstant*q1 - this.coneConstant*q2)/this.coneConstant;
        // The cone angle is n times the longitude, so 10° at n = 0.7071 gives θ ≈ 0.1234 rad.
        double x = (rho/this.coneConstant)*Math.sin(this.coneConstant*
                normalizeAngle(pLon * 0.017453292519943295));
        double y = rhoPrime - (((rho/this.coneConstant)*Math.cos(this.coneConstant*
                normalizeAngle(pLon * 0.017453292519943295))));
		return new PlanarPoint(x, y);
	}
	
	//initialize GeodeticCalculator
	public void setParallels(double parallel1,double parallel2)
	{
		//convert Degree to Radian
		this.latitude1 = parallel1 * 0.017453292519943295;
		this.latitude2 = parallel2 * 0.017453292519943295;
		// Ellipsoid 11 (a = 6378137 m, e² = 0.00669438) is fixed here, whatever parallels are
		// passed.
		ellipsoid = new Ellipsoid(11);
		eccentricity = Math.sqrt(ellipsoid.getEccentricitySquared());
		// Parallels within 1e-10 rad count as equal, where the general quotient would be 0/0; n
		// becomes sinφ instead, e.g. 0.7071 at 45°.
		if(Math.abs(this.latitude1 - this.latitude2) <= 1.0e-10)
		{
			this.coneConstant = Math.sin(latitude2);
		}
		else
		{
			double m1 = Math.cos(this.latitude1)
					/Math.sqrt(1.0 - Math.pow(this.eccentricity*Math.sin(this.latitude1), 2));
			double m2 = Math.cos(this.latitude2)
					/Math.sqrt(1.0 - Math.pow(this.eccentricity*Math.sin(this.latitude2), 2));
			// The names are crossed: q1 holds q at latitude2 and q2 at latitude1, so n = (m1² −
			// m2²)/(q(φ2) − q(φ1)).
			double q1 = authalicQ(Math.sin(this.latitude2));
			double q2 = authalicQ(Math.sin(this.latitude1));
			this.coneConstant = (Math.pow(m1, 2) - Math.pow(m2, 2))/(q1 - q2);
		}
	}
}
