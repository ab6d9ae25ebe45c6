/**
 * Holds a loosely typed record whose constructors each fill a different subset of fields and
 * record the form in kind. Which field receives a shared value argument depends on that kind code,
 * so readers must check kind before trusting amount, limit, index, bonus or extra. The fields have
 * no defaults beyond Java's zero, null and false, and no method validates or copies the arrays it
 * is given.
 */
public final class ItemData
{
  String title;
  String note;
  String[] labels;
  int[] values;
  int[][] grid;
  int posX;
  int posY;
  int extra;
  int kind;
  int index;
  int amount;
  int limit;
  int bonus;
  int cost;
  boolean flag;
  String[][] rows;

  public ItemData(){
  }

  public ItemData(int n)
  {
    kind = n;
  }

  public ItemData(int indexValue, int kindValue)
  {
    index = indexValue;
    kind = kindValue;
  }

  public ItemData(int[][] gridValue, int kindValue)
  {
    grid = gridValue;
    kind = kindValue;
  }

  public ItemData(int indexValue, int value, int kindValue)
  {
    index = indexValue;

    // Kind 10 stores the value in amount; every other kind stores it in limit.
    if (kindValue == 10)
      amount = value;
    else
      limit = value;

    kind = kindValue;
  }

  public ItemData(String str, int indexValue, int kindValue)
  {
    index = indexValue;
    title = str;
    kind = kindValue;
  }

  public ItemData(String[] strArr, int[] intArr, int kindValue)
  {
    labels = strArr;
    values = intArr;
    kind = kindValue;
  }

  // the kind argument is ignored; this form always has kind 79
  public ItemData(String strArr[][], int kindValue)
  {
    rows = strArr;
    kind = 79;
  }

  // the kind argument is ignored; this form always has kind 71
  public ItemData(int indexValue, String str, int kindValue)
  {
    index = indexValue;
    title = str;
    kind = 71;
  }
  public ItemData(int x, int y, int value, int kindValue)
  {
    posX = x;
    posY = y;
    kind = kindValue;

    // Kinds 14, 46 and 56 store the value as index, kinds 15 and 17 as bonus, and all others as
    // amount.
    if ((kindValue == 14) || (kindValue == 46) || (kindValue == 56))
      index = value;
     else if ((kindValue == 15) || (kindValue == 17))
      bonus = value;
    else
      amount = value;
  }

  public ItemData(boolean flagValue, String str, int extraValue, int kindValue)
  {
    flag = flagValue;
    note = str;
    extra = extraValue;
    kind = kindValue;
  }

  public ItemData(int indexValue, int x, int y, int value, int kindValue)
  {
    index = indexValue;
    posX = x;
    posY = y;

    // Kind 48 stores the value as bonus; every other kind stores it as extra.
    if (kindValue == 48)
      bonus = value;
    else {
      extra = value;
    }

    kind = kindValue;
  }

  public ItemData(int costValue, int indexValue, int bonusValue, int x, int y, int kindValue)
  {
    cost = costValue;
    index = indexValue;
    bonus = bonusValue;
    posX = x;
    posY = y;
    kind = kindValue;
  }
}
