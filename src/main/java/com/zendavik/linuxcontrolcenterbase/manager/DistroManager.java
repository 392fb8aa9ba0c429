/*
 * Maps numeric distribution ids, and pairs of id and version index, to fixed display strings.
 * getDistroNameById names ids 1 to 10 and gives any other id the same name as id 1.
 * getDistroVersionNameById holds version tables only for ids 1, 2, 3 and 7; other ids, and indexes
 * a table lacks, return "other".
 */
package com.zendavik.linuxcontrolcenterbase.manager;

public class DistroManager {
    /**
     * The default equals the id-1 name, so 0, 11 or a negative id reads the same as 1, and case 1
     * only repeats the default.
     */
    public static String getDistroNameById(int id) {
        String pDistro = "Ubuntu";
        switch (id) {
            case 1:
                pDistro = "Ubuntu";
                break;
            case 2:
                pDistro = "Mint";
                break;
            case 3:
                pDistro = "Elementary OS";
                break;
            case 4:
                pDistro = "Arch";
                break;
            case 5:
                pDistro = "Fedora";
                break;
            case 6:
                pDistro = "CentOS";
                break;
            case 7:
                pDistro = "Debian";
                break;
            case 8:
                pDistro = "Gentoo";
                break;
            case 9:
                pDistro = "OpenSuse";
                break;
            case 10:
                pDistro = "Slackware";
                break;
        }
        return pDistro;
    }

    /**
     * The outer switch picks an id's table and the inner one returns on a hit; a miss breaks out
     * to the shared fallback. For example (7, 10) returns a version string, while (7, 11) and (4,
     * 1) both return "other", since id 4 has a name but no table.
     */
    public static String getDistroVersionNameById(int id, int version) {
        switch (id) {
            // 23 entries not sorted by release: index 5 sits after 4 but holds a lower release
            // number than 3 and 4, and from index 6 on the numbers fall, so the index is a stored
            // key, not an order.
            case 1:
                switch (version) {
                    case 1:
                        return "12.04 - Precise Pangolin";
                    case 2:
                        return "14.04 - Trusty Tahr";
                    case 3:
                        return "15.04 - Vivid Vervet";
                    case 4:
                        return "15.10 - Wily Werewolf";
                    case 5:
                        return "14.10 - Utopic Unicorn";
                    case 6:
                        return "13.10 - Saucy Salamander";
                    case 7:
                        return "13.04 - Raring Ringtail";
                    case 8:
                        return "12.10 - Quantal Quetzal";
                    case 9:
                        return "11.10 - Oneiric Ocelot";
                    case 10:
                        return "11.04 - Natty Narwhal";
                    case 11:
                        return "10.10 - Maverick Meerkat";
                    case 12:
                        return "10.04 - Lucid Lynx";
                    case 13:
                        return "9.10 - Karmic Koala";
                    case 14:
                        return "9.04 - Jaunty Jackalope";
                    case 15:
                        return "8.10 - Intrepid Ibex";
                    case 16:
                        return "8.04 - Hardy Heron";
                    case 17:
                        return "7.10 - Gutsy Gibbon";
                    case 18:
                        return "7.04 - Feisty Fawn";
                    case 19:
                        return "6.10 - Edgy Eft";
                    case 20:
                        return "6.06 - Dapper Drake";
                    case 21:
                        return "5.10 - Breezy Badger";
                    case 22:
                        return "5.04 - Hoary Hedgehog";
                    case 23:
                        return "4.10 - Warty Warthog";
                }
                break;
            // 21 entries whose release numbers rise with the index, from 1 to 21.
            case 2:
                switch (version) {
                    case 1:
                        return "2 - Barabara";
                    case 2:
                        return "2.1 - Bea";
                    case 3:
                        return "2.2 - Bianca";
                    case 4:
                        return "3 - Cassandra";
                    case 5:
                        return "3.1 - Celena";
                    case 6:
                        return "4 - Daryna";
                    case 7:
                        return "5 - Elyssas";
                    case 8:
                        return "6 - Felicia";
                    case 9:
                        return "7 - Gloria";
                    case 10:
                        return "8 - Helena";
                    case 11:
                        return "9 - Isadora";
                    case 12:
                        return "10 - Julia";
                    case 13:
                        return "11 - Katya";
                    case 14:
                        return "12 - Lisa";
                    case 15:
                        return "13 - Maya";
                    case 16:
                        return "14 - Nadia";
                    case 17:
                        return "15 - Olivia";
                    case 18:
                        return "16 - Petra";
                    case 19:
                        return "17 - Qiana";
                    case 20:
                        return "17.1 - Rebecca";
                    case 21:
                        return "17.2 - Rafaela";
                }
                break;
            // Only 4 entries, so any version index above 4 for this id returns "other".
            case 3:
                switch (version) {
                    case 1:
                        return "0.1 - Jupiter";
                    case 2:
                        return "0.2 - Luna";
                    case 3:
                        return "0.3 - Freya";
                    case 4:
                        return "0.4 - Loki";
                }
                break;
            // 10 entries rising with the index; among ids 4 to 10 this is the only one with a
            // table.
            case 7:
                switch (version) {
                    case 1:
                        return "2.0 - Hamm";
                    case 2:
                        return "2.1 - Slink";
                    case 3:
                        return "2.2 - Potato";
                    case 4:
                        return "3.0 - Woody";
                    case 5:
                        return "3.1 - Sarge";
                    case 6:
                        return "4.0 - Etch";
                    case 7:
                        return "5.0 - Lenny";
                    case 8:
                        return "6.0 - Squeeze";
                    case 9:
                        return "7 - Wheezy";
                    case 10:
                        return "8 - Jessie";
                }
                break;
        }
        // Reached for ids without a table and for indexes a table lacks, including 0 and
        // negatives.
        return "other";
    }

}
