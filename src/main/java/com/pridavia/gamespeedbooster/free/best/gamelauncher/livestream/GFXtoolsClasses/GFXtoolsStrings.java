/*
 * Rebuilds a string by number: paired chars in the first table give each entry's start offset, and
 * every position is then mapped through the index tables into the character tables.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.GFXtoolsClasses;

// Decodes strings from the encoded tables.
public class GFXtoolsStrings {
    private static final String[] blankOne = {""};
    private static final String[] blankFive = {"", "", "", "", ""};
	private static final String[] encodedStrings=new String[]{""};
	public static String decodeString(int index)
	{
		String tmp=encodedStrings[0];

		tmp.toCharArray();

		// Each entry spans two chars, so index 3 reads chars 6 and 7; indices wrap every 4096.
		int pos=(index%4096)*2;
		char base=(char)((tmp.charAt(pos)&0xFFFF)|((tmp.charAt(pos+1)&0xFFFF)<<16));
		int endPos=((index+1)%4096)*2;
		// The length is the next entry's offset minus this one's.
		int length=(tmp.charAt(endPos)|(tmp.charAt(endPos+1)<<16))-base;

		char[] c=new char[length];
		for(pos=0;pos<length;pos++)
		{
			int index1=base+pos;
			// Each entry of the index table points into the character table.
			char ch=(char)(blankFive[index1/8192].charAt(index1%8192)&0xFFFF);
			// Tables are split into 8192-char chunks: the quotient picks the chunk and the
			// remainder the position.
			c[pos]=blankOne[ch/8192].charAt(ch%8192);
		}
		return new String(c);
	}
}
