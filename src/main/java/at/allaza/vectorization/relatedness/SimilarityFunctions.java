package at.allaza.vectorization.relatedness;

import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.vectors.CompositeVector;

public abstract class SimilarityFunctions
extends
    at.allaza.featureengineering.functions.SimilarityFunctions
{
    /**
     * Composite similarity function that allows to weight different composite parts and allows to calculate different composite parts of a vector
     * with different similarity functions.
     * 
     */
    private static class CompositeSimilarityFunction
    implements
        SimilarityFunction< Vector >
    {
        /**
         * The similarity functions for each composite part.
         */
        private final SimilarityFunction< Vector >[] functions;

        /**
         * The weights of each composite part.
         */
        private final double[] weights;

        /**
         * Total weight as sum over weights array
         */
        private final double totalWeight;


        /**
         * Creates a new {@link CompositeSimilarityFunction}.
         * 
         * @param functions
         *        The similarity functions for each composite part.
         * @param weights
         *        The weights of each composite part.
         */
        public CompositeSimilarityFunction( SimilarityFunction< Vector >[] functions, double[] weights )
        {
            this.functions = functions;
            this.weights = weights;
            this.totalWeight = computeTotalWeight( );
        }


        /**
         * Compute total weight.
         * 
         * @return the sum over the weights array.
         */
        private double computeTotalWeight( )
        {
            // Summed once at construction, so later changes to the weights array that the caller
            // passed in are not reflected here.
            double weight = 0;

            for ( int i = 0; i < this.weights.length; i++ )
                weight += this.weights[ i ];

            return weight;
        }


        @Override
        public double calculate( Vector a, Vector b )
        {
            // Only exact CompositeVector instances are accepted; subclasses fail this identity
            // check and end in the exception below.
            if ( a.getClass( ) == CompositeVector.class && b.getClass( ) == CompositeVector.class )
            {
                Vector[] v_a = ( ( CompositeVector ) a ).getChildren( );
                Vector[] v_b = ( ( CompositeVector ) b ).getChildren( );

                double result = 0;
                // Iterates over the children of a, so b needs at least as many children and
                // functions and weights at least as many entries, or an
                // ArrayIndexOutOfBoundsException follows.
                for ( int i = 0; i < v_a.length; i++ )
                {
                    // Each child pair is scored by its own function and weighted; with weights {2,
                    // 1} and scores {0.5, 1.0} the sum is 2.0.
                    result += this.weights[ i ] * this.functions[ i ].calculate( v_a[ i ], v_b[ i ] );
                }

                // Dividing by the total weight turns the sum into a weighted mean: 2.0 / 3 gives
                // about 0.667. A total of 0 yields NaN or infinity.
                result /= this.totalWeight;
                return result;
            }
            else
            {
                throw new IllegalArgumentException( );
            }
        }
    }

    public static final SimilarityFunction< Vector > COSINE_SIMILARITY            = new SimilarityFunction< Vector >( )
                                                                                      {

                                                                                          @Override
                                                                                          public double calculate(
                                                                                              Vector fs0,
                                                                                              Vector fs1 )
                                                                                          {
                                                                                              // Two vectors with a zero L2 norm yield NaN, and one
                                                                                              // gives NaN or infinity, since the division is not
                                                                                              // guarded.
                                                                                              return fs0
                                                                                                  .dot( fs1 )
                                                                                                  / ( fs0
                                                                                                      .getLNorm( 2.0d ) * fs1
                                                                                                      .getLNorm( 2.0d ) );
                                                                                          }
                                                                                      };

    public static final SimilarityFunction< Vector > NORMALIZED_COSINE_SIMILARITY = new SimilarityFunction< Vector >( )
                                                                                      {

                                                                                          @Override
                                                                                          public double calculate(
                                                                                              Vector fs0,
                                                                                              Vector fs1 )
                                                                                          {
                                                                                              // The plain dot product equals cosine similarity
                                                                                              // only when both vectors already have unit L2 norm;
                                                                                              // nothing here normalises them.
                                                                                              return fs0.dot( fs1 );
                                                                                          }
                                                                                      };


    /**
     * Constructs a new similarity function that can weight and calculates the similarity of {@link Vector} that are {@link CompositeVector}
     * between their child elements, i.e. the {@link Vector} that cover an individual feature space.<br>
     * The similarity is is calculated componentwise using the supplied functions and weights.
     * 
     * @param componentFunctions
     *        Functions to compute the similarity of each composite component.
     * @param componentWeights
     *        Weights that are applied to each component score.
     * @return Returns the newly constructed similarity function.
     */
    @SuppressWarnings( "unchecked" )
    public static final SimilarityFunction< Vector > newCompositeSimilarityFunction(
        SimilarityFunction< Vector >[] componentFunctions,
        double[] componentWeights )
    {
        return new CompositeSimilarityFunction( componentFunctions, componentWeights );
    }


    /**
     * Constructs a new similarity function that can weight and calculates the similarity of {@link Vector} that are {@link CompositeVector}
     * between their child elements, i.e. the {@link Vector} that cover an individual feature space.<br>
     * The similarity is is calculated componentwise using the supplied functions and weights that are set to 1.
     * 
     * @param componentFunctions
     *        Functions to compute the similarity of each composite component.
     * @return Returns the newly constructed similarity function.
     */
    @SuppressWarnings( "unchecked" )
    public static final SimilarityFunction< Vector > newCompositeSimilarityFunction(
        SimilarityFunction< Vector >[] componentFunctions )
    {
        // Every weight is 1, so the result is the plain mean of the component scores.
        double[] componentWeights = new double[ componentFunctions.length ];

        for ( int i = 0; i < componentFunctions.length; i++ )
            componentWeights[ i ] = 1;

        return new CompositeSimilarityFunction( componentFunctions, componentWeights );
    }


    /**
     * Constructs a new similarity function that can weight and calculates the similarity of {@link Vector} that are {@link CompositeVector}
     * between their child elements, i.e. the {@link Vector} that cover an individual feature space.<br>
     * The similarity is is calculated componentwise using the supplied functions and weights.
     * 
     * @param componentFunction
     *        Function to compute the similarity of each composite component. Since the same function is used for each component, the number
     *        of weights indicates the number of components.
     * @param componentWeights
     *        Weights that are applied to each component score.
     * @return Returns the newly constructed similarity function.
     */
    @SuppressWarnings( "unchecked" )
    public static final SimilarityFunction< Vector > newCompositeSimilarityFunction(
        SimilarityFunction< Vector > componentFunction,
        double[] componentWeights )
    {
        // Component count follows the weights array; the same function instance is shared by every
        // component.
        SimilarityFunction< Vector >[] componentFunctions = new SimilarityFunction[ componentWeights.length ];

        for ( int i = 0; i < componentWeights.length; i++ )
            componentFunctions[ i ] = componentFunction;

        return new CompositeSimilarityFunction( componentFunctions, componentWeights );
    }


    /**
     * Constructs a new similarity function that can weight and calculates the similarity of {@link Vector} that are {@link CompositeVector}
     * between their child elements, i.e. the {@link Vector} that cover an individual feature space.<br>
     * The similarity is is calculated componentwise using the supplied functions and weights that are set to 1.
     * 
     * @param componentFunction
     *        Function to compute the similarity of each composite component.
     * @param componentCount
     *        The number of components.
     * @return Returns the newly constructed similarity function.
     */
    @SuppressWarnings( "unchecked" )
    public static final SimilarityFunction< Vector > newCompositeSimilarityFunction(
        SimilarityFunction< Vector > componentFunction,
        int componentCount )
    {
        // A componentCount of 0 yields empty arrays and a total weight of 0, so calculate returns
        // NaN for composites without children.
        SimilarityFunction< Vector >[] componentFunctions = new SimilarityFunction[ componentCount ];
        double[] componentWeights = new double[ componentCount ];

        for ( int i = 0; i < componentCount; i++ )
        {
            componentFunctions[ i ] = componentFunction;
            componentWeights[ i ] = 1;
        }

        return new CompositeSimilarityFunction( componentFunctions, componentWeights );
    }

}
