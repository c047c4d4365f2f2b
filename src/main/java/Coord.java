/**
 * Mutable column and row pair: copyFrom and setPosition overwrite it in place, and sameAs compares
 * both fields rather than identity.
 */
public final class Coord
{
	public int column, row;
	public Coord()
	{
		column = 0;
		row = 0;
	}
	public Coord(int c, int r)
	{
		column = c;
		row = r;
	}
	public Coord(Coord p)
	{
		column = p.column;
		row = p.row;
	}
	public final void copyFrom(Coord p)
	{
		setPosition(p.column, p.row);
	}
	public final void setPosition(int c, int r)
	{
		column = c;
		row = r;
	}
	public final boolean sameAs(Coord p)
	{
		return (column == p.column && row == p.row);
	}
}
