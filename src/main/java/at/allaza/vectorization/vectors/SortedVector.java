package at.allaza.vectorization.vectors;

import at.allaza.vectorization.Vector;
import at.allaza.vectorization.procedures.VectorProcedure;

import java.util.Arrays;

/**
 * A vector whose underlying structure is a pair of arrays: the component indices in ascending order and the values of these components.
 * Unused slots are filled with {@link Integer#MAX_VALUE} so that the indices array stays sorted.
 * 
 */
public final class SortedVector
extends
    Vector
{
    /**
     * The indices. {@code indices[i]} is the position of the component whose value is {@code values[i]}.
     */
    private int[]      indices;

    /**
     * The values. {@code values[i]} is the values of the component at position {@code indices[i]}.
     */
    private double[]   values;

    /**
     * The number of filled components of the underlying arrays.
     */
    private int        size;

    /**
     * Indicates if the norm needs to be recomputed.
     */
    private boolean    normDirty = true;

    /**
     * Contains the l1 norm of this {@link Vector}.
     */
    private double     l1Norm    = 0;

    /**
     * Contains the l2 norm of this {@link Vector}.
     */
    private double     l2Norm    = 0;


    /**
     * Creates a new {@link SortedVector}.
     */
    public SortedVector( )
    {
        // Slots beyond size hold Integer.MAX_VALUE so binarySearch over the whole array still sees
        // it sorted.
        this.indices = new int[]
            { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
        this.values = new double[]
            { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
        this.size = 0;
    }


    /**
     * Creates a new {@link SortedVector} with values retrieved from a complete vector array.
     * 
     * @param values
     *        The complete vector where the array index is used as index of the component.
     */
    public SortedVector( double[] values )
    {
        // The arrays are sized to the input length; zero values are also stored as components.
        this.indices = new int[values.length];
        this.values = new double[values.length];

        Arrays.fill( this.indices, Integer.MAX_VALUE );
        Arrays.fill( this.values, Double.MAX_VALUE );

        for ( int i = 0; i < values.length; i++ )
        {
            set( i, values[ i ] );
        }
    }


    /**
     * Creates a new {@link SortedVector} with given values.
     * 
     * @param indices
     *        The indices of each value.
     * @param values
     *        The values.
     * @throws IllegalArgumentException
     *         if {@code indices.length != values.length}
     */
    public SortedVector( int[] indices, double[] values )
    {
        if ( indices.length != values.length )
            throw new IllegalArgumentException( "indices and values must have the same size" );

        // The arrays are adopted as given; indices are assumed ascending and duplicate-free,
        // because get, add and set binary-search them.
        this.indices = indices;
        this.values = values;

        this.size = indices.length;
    }


    /**
     * @see Vector#getComponentCount()
     */
    @Override
    public int getComponentCount( )
    {
        return this.size;
    }


    /**
     * @see Vector#getHighestIndex()
     */
    @Override
    public int getHighestIndex( )
    {
        if ( this.size == 0 )
            return -1;

        // Relies on indices being sorted, so the last filled slot holds the largest index.
        return this.indices[ this.size - 1 ];
    }


    /**
     * @see Vector#forEachComponent(VectorProcedure)
     */
    @Override
    public < P extends VectorProcedure > P forEachComponent( P procedure )
    {
        for ( int i = 0; i < this.size; i++ )
        {
            // A false from the procedure stops the iteration.
            if ( !procedure.processComponent( this.indices[ i ], this.values[ i ] ) )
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
            throw new IndexOutOfBoundsException( );

        // Searches the full array including the MAX_VALUE padding, which is valid only while the
        // padding stays at the end.
        int idx = Arrays.binarySearch( this.indices, index );
        if ( idx >= 0 )
            return this.values[ idx ];
        else
            return 0;
    }


    /**
     * @see Vector#add(int, double)
     */
    @Override
    public void add( int index, double value )
    {
        int insert;
        int idx = Arrays.binarySearch( this.indices, index );
        if ( idx < 0 )
        {
            // For a miss binarySearch returns -(p) - 1, so abs gives p + 1; insert is therefore
            // one past the target slot, and insert - 1 is where the new entry goes.
            insert = Math.abs( idx );
            this.size++;

            // extend arrays
            if ( this.size > this.indices.length )
            {
                // Grows by one plus a fifth of the length, rounded up: 3 slots grow by 2 to 5, and
                // 10 slots grow by 3 to 13.
                int grow = 1 + ( (int) Math.ceil( this.indices.length / 5.00d ) );
                this.indices = Arrays.copyOf( this.indices, this.indices.length + grow );
                this.values = Arrays.copyOf( this.values, this.values.length + grow );

                // The new slots are refilled with the padding values so the sort order holds for
                // later searches.
                for ( int i = size - 1; i < this.indices.length; i++ )
                {
                    this.indices[ i ] = Integer.MAX_VALUE;
                    this.values[ i ] = Double.MAX_VALUE;
                }
            }

            if ( insert == this.size )
            {
                // add value at the end
                this.indices[ this.size - 1 ] = index;
                this.values[ this.size - 1 ] = value;
            }
            else
            {
                // Moves entries from the target slot onward one step right to open the slot; size
                // was already increased so the count covers the moved tail.
                System.arraycopy( this.indices, insert - 1, this.indices, insert, this.size - insert );
                System.arraycopy( this.values, insert - 1, this.values, insert, this.size - insert );

                this.indices[ insert - 1 ] = index;
                this.values[ insert - 1 ] = value;
            }
        }
        else
        {
            this.values[ idx ] += value;
        }

        this.normDirty = true;
    }


    /**
     * @see Vector#set(int, double)
     */
    @Override
    public void set( int index, double value )
    {
        int insert;
        int idx = Arrays.binarySearch( this.indices, index );
        if ( idx < 0 )
        {
            // Same insertion arithmetic as add: insert - 1 is the target slot.
            insert = Math.abs( idx );
            this.size++;

            // extend arrays
            if ( this.size > this.indices.length )
            {
                int grow = 1 + ( (int) Math.ceil( this.indices.length / 5.00d ) );
                this.indices = Arrays.copyOf( this.indices, this.indices.length + grow );
                this.values = Arrays.copyOf( this.values, this.values.length + grow );

                for ( int i = size - 1; i < this.indices.length; i++ )
                {
                    this.indices[ i ] = Integer.MAX_VALUE;
                    this.values[ i ] = Double.MAX_VALUE;
                }
            }

            if ( insert == this.size )
            {
                // add value at the end
                this.indices[ this.size - 1 ] = index;
                this.values[ this.size - 1 ] = value;
            }
            else
            {
                System.arraycopy( this.indices, insert - 1, this.indices, insert, this.size - insert );
                System.arraycopy( this.values, insert - 1, this.values, insert, this.size - insert );

                this.indices[ insert - 1 ] = index;
                this.values[ insert - 1 ] = value;
            }
        }
        else
        {
            // Overwrites the existing value; a value of 0 stays stored and counts as a component.
            this.values[ idx ] = value;
        }

        this.normDirty = true;
    }


    /**
     * @see Vector#scale(double)
     */
    @Override
    public void scale( double scale )
    {
        for ( int i = 0; i < this.size; i++ )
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
        if ( p != 1.0d && p != 2.0d )
            return super.getLNorm( p );

        if ( this.normDirty )
        {
            int end = this.size;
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
        Arrays.fill( this.indices, Integer.MAX_VALUE );
        Arrays.fill( this.values, Double.MAX_VALUE );
        this.size = 0;

        this.normDirty = true;
    }


    /**
     * @see Vector#copy()
     */
    @Override
    public Vector copy( )
    {
        // The padded arrays of the new instance are replaced immediately with copies of this
        // one's.
        SortedVector copy = new SortedVector( );
        copy.values = new double[this.values.length];
        System.arraycopy( this.values, 0, copy.values, 0, this.values.length );
        copy.indices = new int[this.indices.length];
        System.arraycopy( this.indices, 0, copy.indices, 0, this.indices.length );
        // The norm cache is not copied; the new instance starts dirty and recomputes on first use.
        copy.size = this.size;

        return copy;
    }

}
