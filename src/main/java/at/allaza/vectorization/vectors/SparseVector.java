package at.allaza.vectorization.vectors;

import at.allaza.vectorization.Vector;
import at.allaza.vectorization.procedures.VectorProcedure;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.procedure.TIntDoubleProcedure;

/**
 * A vector with an elastic hashtable as underlying structure.<br>
 * Adding values to this vector may result in new allocation of new tables and therefore it's capacity could be greater than the highest
 * index.
 * 
 */
public class SparseVector
extends
    Vector
{
    /**
     * The values of this vector.
     */
    private TIntDoubleMap values      = null;

    /**
     * The highest index of the vectors components.
     */
    private int           highestIndex   = -1;

    /**
     * Contains the l1 norm of this {@link Vector}.
     */
    private double        l1Norm      = 0;

    /**
     * Indicates if the norm needs to be recomputed.
     */
    private boolean       normDirty   = true;

    /**
     * Contains the l2 norm of this {@link Vector}.
     */
    private double        l2Norm      = 0;


    /**
     * Creates a new empty {@link SparseVector}.
     */
    public SparseVector( )
    {

    }


    /**
     * Creates a new {@link SparseVector} as a copy of an existing {@link Vector}.
     * 
     * @param vector
     *        The vector to copy.
     */
    public SparseVector( Vector vector )
    {
        vector.forEachComponent( new VectorProcedure( )
        {

            @Override
            public boolean processComponent( int index, double value )
            {
                // Goes through set so the highest index and the lazily created table are kept up
                // to date.
                SparseVector.this.set( index, value );
                return true;
            }
        } );
    }


    /**
     * Creates a new {@link SparseVector} with an initial capacity.
     * 
     * @param initialCapacity
     *        The initial capacity of the underlying table.
     */
    public SparseVector( int initialCapacity )
    {
        this.values = new TIntDoubleHashMap( initialCapacity );
    }


    /**
     * @see Vector#getComponentCount()
     */
    @Override
    public int getComponentCount( )
    {
        if ( this.values == null )
            return 0;

        return this.values.size( );
    }


    /**
     * @see Vector#getHighestIndex()
     */
    @Override
    public int getHighestIndex( )
    {
        if ( this.values == null )
            return -1;

        // highestIndex only grows until clear resets it.
        return this.highestIndex;
    }


    /**
     * @see Vector#forEachComponent(VectorProcedure)
     */
    @Override
    public < P extends VectorProcedure > P forEachComponent( final P procedure )
    {
        // the table is created lazily and may still be null
        if ( this.values != null )
        {
            this.values.forEachEntry( new TIntDoubleProcedure( )
            {

                @Override
                public boolean execute( int index, double value )
                {
                    return procedure.processComponent( index, value );
                }
            } );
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

        // the table is created lazily and may still be null
        if ( this.values == null )
            return 0;

        return this.values.get( index );
    }


    /**
     * @see Vector#set(int, double)
     */
    @Override
    public void set( int index, double value )
    {
        if ( index < 0 )
            throw new IndexOutOfBoundsException( "index must be >= 0" );

        if ( index > this.highestIndex )
            this.highestIndex = index;

        // The table is created on the first write, with the written index as the initial capacity
        // hint.
        if ( this.values == null )
            this.values = new TIntDoubleHashMap( index );

        this.values.put( index, value );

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

        if ( index > this.highestIndex )
            this.highestIndex = index;

        if ( this.values == null )
            this.values = new TIntDoubleHashMap( index );

        // Stores value when the index is absent, otherwise adds it to the stored value.
        this.values.adjustOrPutValue( index, value, value );

        this.normDirty = true;
    }


    /**
     * @see Vector#clear()
     */
    @Override
    public void clear( )
    {
        if ( this.values != null )
            this.values.clear( );
        this.highestIndex = -1;

        this.normDirty = true;
    }


    /**
     * @see Vector#copy()
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public Vector copy( )
    {
        final SparseVector copy = new SparseVector( );

        if ( this.values != null )
        {
            copy.values = new TIntDoubleHashMap( this.values.size( ) );
            this.values.forEachEntry( new TIntDoubleProcedure( )
            {

                @Override
                public boolean execute( int key, double value )
                {
                    copy.values.put( key, value );

                    return true;
                }
            } );
        }
        copy.highestIndex = this.highestIndex;

        return copy;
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
            // The inherited computation runs once per norm; both results are cached until the next
            // write.
            this.l1Norm = super.getLNorm( 1 );
            this.l2Norm = super.getLNorm( 2 );
            this.normDirty = false;
        }

        return p == 1.0d ? this.l1Norm : this.l2Norm;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString( )
    {
        return "SparseVector [highestIndex=" + this.highestIndex + "]";
    }
}
