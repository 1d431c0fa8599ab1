package at.allaza.vectorization.vectors;

import at.allaza.vectorization.Vector;
import at.allaza.vectorization.procedures.VectorProcedure;

import java.util.Arrays;

/**
 * A vector with a contiguous array as underlying structure.<br>
 * Adding values to this vector may result in new allocation of new arrays and therefore it's capacity could be greater than the highest
 * index.
 * 
 */
public class DenseVector
extends
    Vector
{
    /**
     * The value of each component.
     */
    private double[]      values      = null;

    /**
     * The highest index of the vector's components.
     */
    private int           highestIndex   = -1;

    /**
     * Indicates if the norm needs to be recomputed.
     */
    private boolean       normDirty   = true;

    /**
     * Contains the l1 norm of this {@link Vector}.
     */
    private double        l1Norm      = 0;

    /**
     * Contains the l2 norm of this {@link Vector}.
     */
    private double        l2Norm      = 0;


    /**
     * Creates a new {@link DenseVector} with an initial capacity of 16.
     */
    public DenseVector( )
    {
        this( 16 );
    }


    /**
     * Creates a new {@link DenseVector} with a given initial capacity.
     * 
     * @param initialCapacity
     *        The initial capacity of the vector.
     * @throws IllegalArgumentException
     *         if {@code initialCapacity < 0}.
     */
    public DenseVector( int initialCapacity )
    {
        // A capacity of 0 passes this check; checkCapacity then grows the array on the first
        // write.
        if ( initialCapacity < 0 )
            throw new IllegalArgumentException( "initialCapacity must be > 0" );
        this.values = new double[initialCapacity];
    }


    /**
     * Creates a new {@link DenseVector} using the supplied values.
     * 
     * @param values
     *        The values of the vector where the arrays index is used as identifier of the component and the value at this index is the value
     *        of the component.
     * @throws IllegalArgumentException
     *         if {@code values == null}.
     */
    public DenseVector( double[] values )
    {
        if ( values == null )
            throw new IllegalArgumentException( "values must not be null" );
        // The array is adopted without copying, and every slot counts as a component, including
        // trailing zeros.
        this.values = values;
        this.highestIndex = values.length - 1;
    }


    /**
     * Copy constructor.
     * 
     * @param vector
     *        Vector whose components shall be copied.
     */
    public DenseVector( Vector vector )
    {
        // Sized from the source's highest index; an empty source with -1 gives a zero-length array
        // and a highest index of -1.
        this.values = new double[vector.getHighestIndex( ) + 1];
        vector.forEachComponent( new VectorProcedure( )
        {

            @Override
            public boolean processComponent( int index, double value )
            {
                DenseVector.this.values[ index ] = value;
                return true;
            }
        } );
        this.highestIndex = values.length - 1;
    }


    /**
     * @see Vector#getComponentCount()
     */
    @Override
    public int getComponentCount( )
    {
        return this.highestIndex + 1;
    }


    /**
     * @see Vector#getHighestIndex()
     */
    @Override
    public int getHighestIndex( )
    {
        return this.highestIndex;
    }


    /**
     * @see Vector#forEachComponent(VectorProcedure)
     */
    @Override
    public < P extends VectorProcedure > P forEachComponent( P procedure )
    {
        boolean aborted = false;
        for ( int i = 0, end = this.highestIndex + 1; i < end; i++ )
        {
            // Components up to highestIndex are visited even when zero, so a dense vector never
            // skips empty slots.
            aborted = !procedure.processComponent( i, values[ i ] );
            if ( aborted )
                break;
        }

        return procedure;
    }


    /**
     * @see Vector#get(int)
     */
    @Override
    public double get( int index )
    {
        if ( index < 0 )
            throw new IndexOutOfBoundsException( "index must be >= 0" );

        // Reads past the allocated array are treated as zero components instead of failing.
        if(index >= this.values.length)
            return 0;
        
        return this.values[ index ];
    }


    /**
     * @see Vector#set(int, double)
     */
    @Override
    public void set( int index, double value )
    {
        if ( index < 0 )
            throw new IndexOutOfBoundsException( "index must be >= 0" );

        checkCapacity(index + 1);
        // Growing highestIndex also widens the range that the norms, scale and iteration cover.
        if(index > this.highestIndex)
            this.highestIndex = index;
        
        this.values[index] = value;
        
        this.normDirty = true;
    }


    /**
     * @see Vector#add(int, double)
     */
    @Override
    public void add( int index, double value )
    {
        if ( index < 0 )
            throw new IndexOutOfBoundsException( "index must be >= 0" );

        checkCapacity(index + 1);
        if(index > this.highestIndex)
            this.highestIndex = index;
        
        this.values[index] += value;
        
        this.normDirty = true;
    }
    
    
    /**
     * Ensures that {@link #values} has a capacity of at least {@code capacity} and increases the capacity if needed by the factor 1.5 in
     * order to reduce the number of grow operations.
     * 
     * @param capacity
     *        minimum capacity.
     */
    private void checkCapacity( int capacity )
    {
        if ( this.values.length < capacity )
        {
            // Grows to 1.5 times the requested size: writing index 16 into a 16-slot array needs
            // 17 and allocates 25.
            double[] tmp = new double[(int) ( capacity * 1.5F )];
            System.arraycopy( this.values, 0, tmp, 0, this.values.length );

            this.values = tmp;
        }
    }


    /**
     * @see Vector#copy()
     */
    @Override
    public Vector copy( )
    {
        double[] tmp = new double[this.values.length];
        System.arraycopy( values, 0, tmp, 0, values.length );
        // The copy keeps this vector's highest index, not the capacity length.
        DenseVector copy = new DenseVector( tmp );
        copy.highestIndex = this.highestIndex;

        return copy;
    }


    /**
     * @see Vector#scale(double)
     */
    @Override
    public void scale( double scale )
    {
        for ( int i = 0, end = this.highestIndex + 1; i < end; i++ )
        {
            this.values[ i ] *= scale;
        }

        this.normDirty = true;
    }


    /**
     * @see Vector#getLNorm(double)
     */
    @Override
    public double getLNorm( double p )
    {
        // Only the L1 and L2 norms are cached; any other p falls back to the generic computation
        // each call.
        if ( p != 1.0d && p != 2.0d )
            return super.getLNorm( p );

        // Both norms are recomputed together, so a single dirty flag covers both caches.
        if ( this.normDirty )
        {
            int end = this.highestIndex + 1;
            double sum = 0;
            double sum2 = 0;

            for ( int i = 0; i < end; i++ )
            {
                sum += Math.abs( this.values[ i ] );
                sum2 += this.values[ i ] * this.values[ i ];
            }

            this.l1Norm = sum;
            this.l2Norm = Math.sqrt( sum2 );

            this.normDirty = false;
        }

        return p == 1.0d ? this.l1Norm : this.l2Norm;
    }


    /**
     * @see Vector#clear()
     */
    @Override
    public void clear( )
    {
        // Zeroing the whole array keeps later get calls beyond highestIndex returning 0.
        Arrays.fill( this.values, 0 );
        this.highestIndex = -1;

        this.normDirty = true;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString( )
    {
        return "DenseVector [highestIndex=" + this.highestIndex + "]";
    }
}
