/*
 * Supplies a Euclidean distance for Vector alongside the distance functions inherited from the
 * feature engineering package. Its calculate method walks every index from 0 up to the larger
 * highest index of the two inputs and reads each component through get, so the two vectors may
 * differ in length.
 */
package at.allaza.vectorization.relatedness;

import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;

/**
 * Abstract and holding only a static constant, it is used through its class name rather than
 * instantiated.
 */
public abstract class DistanceFunctions
extends
    at.allaza.featureengineering.functions.DistanceFunctions
{
    /**
     * Anonymous instance with no fields, so calculate keeps no state between calls.
     */
    public static final DistanceFunction< Vector > EUCLIDEAN_DISTANCE = new DistanceFunction< Vector >( )
                                                                                                         {

                                                                                                             @Override
                                                                                                             public double
                                                                                                                 calculate(
                                                                                                                     Vector a,
                                                                                                                     Vector b )
                                                                                                             {
                                                                                                                 // Swaps the two references so that a has the larger
                                                                                                                 // highest index and the loop below reaches every
                                                                                                                 // index either vector uses. b is then read past its
                                                                                                                 // own highest index, where the get of the vector
                                                                                                                 // types in this package answers 0 for components
                                                                                                                 // that were never set.
                                                                                                                 if ( b.getHighestIndex( ) > a.getHighestIndex( ) )
                                                                                                                 {
                                                                                                                     Vector tmp = b;
                                                                                                                     b = a;
                                                                                                                     a = tmp;
                                                                                                                 }

                                                                                                                 double sum = 0;
                                                                                                                 // Dense walk over every index up to the highest, so
                                                                                                                 // the cost grows with that index and not with the
                                                                                                                 // number of set components. Example: a = (1, 2, 3)
                                                                                                                 // and b = (1) give differences 0, 2 and 3, a sum of
                                                                                                                 // 13 and a distance of about 3.606. Two empty
                                                                                                                 // vectors have highest index -1, skip the loop and
                                                                                                                 // give 0.
                                                                                                                 for ( int i = 0; i <= a.getHighestIndex( ); i++ )
                                                                                                                 {
                                                                                                                     double val = a.get( i ) - b.get( i );
                                                                                                                     sum += val * val;
                                                                                                                 }

                                                                                                                 return Math
                                                                                                                     .sqrt( sum );
                                                                                                             }
                                                                                                         };
}
